/*
 * General-purpose ordered list of arbitrary objects, with no added behavior.
 */
package app.util;

import java.util.ArrayList;

public class ObjectList extends ArrayList<Object> {
}

/* EOF */
