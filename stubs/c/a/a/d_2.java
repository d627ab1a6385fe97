// Stand-in for the FCBH Digital Bible Platform SDK's client (obfuscated as c.a.a.d_2): keeps the audio set's key and looks up the servers that hold it.
package c.a.a;

import com.faithcomesbyhearing.dbt.model.AudioLocation;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    // The system property that lists the audio servers (comma-separated base URLs, the first preferred)
    public static final String LOCATIONS_SETTING = "dbt.audio.locations";

    public interface LocationCallback {
        void onLocations(List<AudioLocation> locations);

        void onFailure(String message);
    }

    private static String audioKey = "";

    public static void d(String key) {
        audioKey = key != null ? key : "";
    }

    // Answers with the servers named by the setting, each holding the audio set under its key
    public static void b(LocationCallback callback) {
        String setting = System.getProperty(LOCATIONS_SETTING, "");
        if (audioKey.isEmpty() || setting.trim().isEmpty()) {
            callback.onFailure("No audio location for '" + audioKey + "'");
            return;
        }
        List<AudioLocation> locations = new ArrayList<>();
        String[] urls = setting.split(",");
        for (int i = 0; i < urls.length; i++) {
            locations.add(new AudioLocation(urls[i].trim() + "/" + audioKey, i + 1));
        }
        callback.onLocations(locations);
    }
}
