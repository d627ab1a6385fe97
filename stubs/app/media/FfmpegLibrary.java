// Stand-in for the native ffmpeg library that runs the app's ffmpeg commands on Android, which no registry serves: it runs the machine's ffmpeg program (Debian's) with the same arguments.
package app.media;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegLibrary {

    // An argument: a value in double quotes, as FfmpegCommand writes those with blanks, or a run of other characters
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    // Runs ffmpeg with the arguments of a built command; true when it succeeds
    public static boolean execute(String arguments) {
        List<String> command = new ArrayList<>();
        command.add(new File("/usr/bin/ffmpeg").canExecute() ? "/usr/bin/ffmpeg" : "ffmpeg");
        Matcher matcher = ARGUMENT.matcher(arguments);
        while (matcher.find()) {
            command.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
