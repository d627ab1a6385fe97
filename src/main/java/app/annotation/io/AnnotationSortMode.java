package app.annotation.io;

/**
 * The order of an annotation list: by place in the books, or newest first.
 */
public enum AnnotationSortMode {
    BY_REFERENCE,
    BY_DATE
}
