package app.ui.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * FileBase.java
 *
 * Static file and path helpers.
 *
 */
public class FileBase {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    // The names of the files in a folder, sorted; empty when there is no such folder
    public static List<String> listFiles(String dir) {
        List<String> names = new ArrayList<>();
        String[] list = new File(dir).list();
        if (list != null) {
            for (String name : list) names.add(name);
            PathUtils.sort(names);
        }
        return names;
    }

    // The text made safe for a file name or URL
    public static String encode(String value) {
        try {
            return value != null ? URLEncoder.encode(value, "UTF-8").replace("+", "%20") : null;
        }
        catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String normalizePath(String path) {
        return path != null ? path.replace('\\', '/') : null;
    }
}
