/*
 * Lists the kinds of link an item can have, each with the label used in the link tag's type
 * attribute. fromLabel uses a lookup filled once from all constants and returns null for a null or
 * unknown label.
 */
package app.contents;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LinkType {
	
	NONE("none"),
	LINK_TO_SCREEN("screen"),
	LINK_TO_REFERENCE("reference");
	
	private static final Map<String, LinkType> LOOKUP = new HashMap<String, LinkType>();
    static {
         for(LinkType val : EnumSet.allOf(LinkType.class)) {
              LOOKUP.put(val.getLabel(), val);
         }
    }

    private String label;

    private LinkType(String label) {
         this.label = label;
    }
    
    public static LinkType fromLabel(String label){
    	return label != null ? LOOKUP.get(label) : null;
    }

    public String getLabel(){
         return label;
    }
}
