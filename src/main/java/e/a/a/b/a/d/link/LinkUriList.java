/*
 * A list of LinkUri entries, with helpers to add a URI under a chosen type and to find the first
 * entry of a type.
 */
package e.a.a.b.a.d.link;

import java.util.ArrayList;

public class LinkUriList extends ArrayList<LinkUri> {

    public void addUri(String uri, LinkType type) {
        LinkUri linkUri = new LinkUri(uri);
        // The given type replaces the one worked out from the scheme.
        linkUri.setType(type);
        add(linkUri);
    }

    /**
     * Returns the first entry whose type is the same constant, or null.
     */
    public LinkUri findByType(LinkType type) {
        for (LinkUri link : this) {
            if (link.getType() == type) {
                return link;
            }
        }
        return null;
    }
}
