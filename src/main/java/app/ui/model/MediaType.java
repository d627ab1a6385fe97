package app.ui.model;

/**
 * Where audio comes from: the app's assets, a download, Faith Comes By Hearing, a folder on the device, or nowhere.
 */
public enum MediaType {
    NONE,
    ASSETS,
    DOWNLOAD,
    FCBH,
    FOLDER;

    // The type by its lower-case name; unknown names give NONE
    public static MediaType fromName(String name) {
        for (MediaType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
