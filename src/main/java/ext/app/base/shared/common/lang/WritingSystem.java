package ext.app.base.shared.common.lang;

import app.ui.model.TextDirection;

/**
 * WritingSystem.java
 *
 * How a language is written: the direction of its text.
 *
 */
public class WritingSystem {

    private final TextDirection textDirection;

    public WritingSystem(TextDirection textDirection) {
        this.textDirection = textDirection;
    }

    public TextDirection getTextDirection() {
        return textDirection;
    }
}
