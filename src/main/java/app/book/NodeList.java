/*
 * An ordered list of the USFM elements on a page.
 */
package app.book;

import java.util.ArrayList;

public class NodeList extends ArrayList<Element> {
}
