/*
 * An ordered, resizable list of annotation items.
 */
package app.annotation.io;

import java.util.ArrayList;

public class AnnotationList extends ArrayList<AnnotationItem> {
}
