package ext.app.base.shared.common.media;

/**
 * PageTransition.java
 *
 * How one page gives way to the next: it slides aside, fades into the next, or the next slides over it.
 *
 */
public enum PageTransition {
    SLIDE,
    FADE,
    /**
     * Unlike SLIDE, the outgoing page stays in place while the next covers it.
     */
    SLIDE_OVER
}
