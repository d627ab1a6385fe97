package app.core;

/**
 * TextFormatter.java
 *
 * Applies the app's font styles to text views.
 *
 */
public class TextFormatter {

    public static final TextFormatter INSTANCE = new TextFormatter();

}
