/*
 * Lists the ways the app title can be chosen, each with its label for the title-type setting.
 * fromLabel uses a lookup filled once from all constants and returns null for a null or unknown
 * label, which ContentsModel.getTitleType turns into NO_TITLE.
 */
package app.contents;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TitleType {
	
	APP_NAME("app-name"),
	CUSTOM_TITLE("custom"),
	SCREEN_TITLE("screen"),
	NO_TITLE("none");
	
	private static final Map<String, TitleType> LOOKUP = new HashMap<String, TitleType>();
    static {
         for(TitleType val : EnumSet.allOf(TitleType.class)) {
              LOOKUP.put(val.getLabel(), val);
         }
    }

    private final String label;

    private TitleType(String label) {
         this.label = label;
    }
    
    public static TitleType fromLabel(String label){
    	return label != null ? LOOKUP.get(label) : null;
    }

    public String getLabel(){
         return label;
    }
	
}
