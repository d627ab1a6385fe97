/*
 * Holds a link's state: an active flag and a resolved flag, both false at first, and a list of
 * candidate URIs that starts empty.
 */
package e.a.a.b.a.d.link;

public class LinkData {
    private boolean active = false;
    private LinkUriList uris = new LinkUriList();
    private boolean resolved = false;

    /**
     * Returns the owned list itself, so callers add URIs to it directly.
     */
    public LinkUriList getUris() {
        return uris;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setSource(String source) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }
}
