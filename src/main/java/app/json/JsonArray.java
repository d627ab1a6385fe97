package app.json;

import java.util.ArrayList;

/**
* JsonArray.java
* 
* Stores lists of data.
*
 */
public class JsonArray extends ArrayList<Object> {
}

/* EOF */
