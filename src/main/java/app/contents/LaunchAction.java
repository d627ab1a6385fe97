/*
 * Lists the launch behaviours, each with a label that ContentsModel stores under launch-action.
 * fromLabel maps a label back through a lookup filled once from all constants, and returns null
 * for a null or unknown label.
 */
package app.contents;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum LaunchAction {

	ALWAYS_SHOW_CONTENTS("contents"),
	GO_TO_PREVIOUS_REFERENCE("previous");
	
	private static final Map<String, LaunchAction> LOOKUP = new HashMap<String, LaunchAction>();
    static {
         for(LaunchAction val : EnumSet.allOf(LaunchAction.class)) {
              LOOKUP.put(val.getLabel(), val);
         }
    }

    private String label;

    private LaunchAction(String label) {
         this.label = label;
    }
    
    public static LaunchAction fromLabel(String label){
    	return label != null ? LOOKUP.get(label) : null;
    }

    public String getLabel(){
         return label;
    }
	
}
