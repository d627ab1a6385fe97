package ext.app.base.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;


import java.io.File;

import app.media.FfmpegLibrary;
import app.ui.util.FileBase;
import app.utils.FileUtils;

/**
 * ExportHelper.java
 *
 * Makes a media file with ffmpeg from the arguments built for it, then shares it.
 *
 */
public class ExportHelper {

    // Hears how an export ends; each answer does nothing unless overridden
    public interface Listener {
        default void onExportFinished(String outputPath) {
        }

        default void onExportFailed(String message) {
        }
    }

    private final Context context;

    public ExportHelper(Context context) {
        this.context = context;
    }

    // Runs ffmpeg with the arguments; on success the output file is shared when asked
    public void export(String arguments, String outputPath, Listener listener, boolean share) {
        // Made before ffmpeg runs, so it can write the output into a folder that did not exist.
        FileBase.makeDirs(FileBase.getParentPath(outputPath));
        // Success needs both ffmpeg's result and the file itself to be there.
        if (run(arguments) && FileBase.exists(outputPath)) {
            // The listener hears of the finished file before the share chooser opens.
            listener.onExportFinished(outputPath);
            if (share) {
                share(outputPath);
            }
        } else {
            Log.e("Export", "ffmpeg failed: " + arguments);
            listener.onExportFailed("Cannot make " + outputPath);
        }
    }

    // The one place the built arguments are handed to ffmpeg
    protected boolean run(String arguments) {
        return FfmpegLibrary.execute(arguments);
    }

    // Offers the file to the apps that take its type
    public void share(String path) {
        File file = new File(path);
        // With no dot in the name, lastIndexOf gives -1 and the whole name is taken as the
        // extension.
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri = FileUtils.getProviderUri(context, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An unknown extension falls back to any type, so the chooser still opens.
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the provider URI without its own access to the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // Needed because the context need not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
