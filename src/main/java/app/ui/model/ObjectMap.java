/*
 * A hash map from integer keys to objects of any type, adding nothing to HashMap.
 */
package app.ui.model;

import java.util.HashMap;

public class ObjectMap extends HashMap<Integer,Object> {

}
