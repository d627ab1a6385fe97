/*
 * Checks that LinkUri classifies a string by its scheme and that LinkUriList finds the entry that
 * was added with a given type.
 */
package e.a.a.b.a.d.link;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkUriTest {

    @Test
    public void uriIsClassifiedByItsScheme() {
        // https gives URL and a custom scheme gives CUSTOM_URI, while mailto and text with no
        // scheme both give NONE.
        assertEquals(LinkType.URL, new LinkUri("https://example.org/bible?b=JHN").getType());
        assertEquals(LinkType.CUSTOM_URI, new LinkUri("scripture-app://open/JHN.3.16").getType());
        assertEquals(LinkType.NONE, new LinkUri("JHN 3:16").getType());
        assertEquals(LinkType.NONE, new LinkUri("mailto:someone@example.org").getType());
    }

    @Test
    public void listFindsTheUriOfAType() {
        LinkUriList uris = new LinkUriList();
        uris.addUri("https://example.org", LinkType.URL);
        uris.addUri("https://app.link/x", LinkType.BRANCH_LINK_DOMAIN);

        // The type stored with addUri decides the match, not the address itself.
        assertEquals("https://app.link/x", uris.findByType(LinkType.BRANCH_LINK_DOMAIN).getUri());
        // A type with no entry gives null.
        assertEquals(null, uris.findByType(LinkType.CUSTOM_URI));
    }
}
