package app.share.data;

import java.util.HashMap;

/**
 * ShareData.java
 * 
 * String values looked up by key, such as kbId and jsFileName.
 *
 */
public class ShareData extends HashMap<String, String> {

    public ShareData() {
    }

    public String getKbId() {
        return this.getOrEmpty("kbId");
    }

    /**
     * A missing key and a null value both read as "".
     */
    protected String getOrEmpty(String name) {
        String value = this.get(name);

        if (value == null) value = "";

        return value;
    }

    public void setJsFileName(String jsFileName) {
        this.put("jsFileName", jsFileName);
    }

    public void setUnused(String path) { }
}

/* EOF */
