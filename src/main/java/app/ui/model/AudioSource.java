package app.ui.model;

/**
 * The audio source settings of a book or a book collection.
 */
public class AudioSource {
}
