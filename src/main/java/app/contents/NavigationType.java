/*
 * Lists the navigation styles, each with a label that ContentsModel stores under navigation-type,
 * defaulting to up. fromLabel uses a lookup filled once from all constants and returns null for a
 * null or unknown label.
 */
package app.contents;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NavigationType {
	
	UP_NAVIGATION("up"),
	MENU_NAVIGATION("menu");
	
	private static final Map<String, NavigationType> LOOKUP = new HashMap<String, NavigationType>();
    static {
         for(NavigationType val : EnumSet.allOf(NavigationType.class)) {
              LOOKUP.put(val.getLabel(), val);
         }
    }

    private String label;

    private NavigationType(String label) {
         this.label = label;
    }
    
    public static NavigationType fromLabel(String label){
    	return label != null ? LOOKUP.get(label) : null;
    }

    public String getLabel(){
         return label;
    }
	
	
}
