/*
 * Hands out temporary folders under the app's files storage and remembers them so clear can empty
 * them later. getFolder registers each path only once, and clear walks that list.
 */
package app.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.util.FileBase;

public class TempFileHelper {
  private final List<String> folders = new ArrayList<>();

  public interface Callback {
  }

  // Deletes the files in the temporary folders handed out
  public void clear() {
    for (String folder : folders) {
      for (String file : FileBase.listFiles(folder)) {
        // Removes the listed entries but keeps the folders and their registration, so the same
        // folders can be reused afterwards.
        new File(folder, file).delete();
      }
    }
  }

  public void prepare(Context context, String tempDir, Callback callback) {
  }

  /**
   * Builds a path under temp/ffmpeg without creating that folder or registering it, so clear
   * leaves it alone.
   */
  public String getFfmpegTempPath(Context context, String filename) {
    File externalDir = context.getExternalFilesDir(null);
    File baseDir = (externalDir != null) ? externalDir : context.getFilesDir();
    String ffmpegDir = FileUtils.joinPath(baseDir.getAbsolutePath(), "temp", "ffmpeg");
    return FileUtils.joinPath(ffmpegDir, filename);
  }

  // The temporary folder of that name in the app's storage, made when missing
  public String getFolder(Context context, String name) {
    File externalDir = context.getExternalFilesDir(null);
    // External app storage is preferred; when it is unavailable, the internal files directory is
    // used.
    File baseDir = (externalDir != null) ? externalDir : context.getFilesDir();
    String folder = FileUtils.joinPath(baseDir.getAbsolutePath(), "temp", name);
    FileBase.makeDirs(folder);
    if (!folders.contains(folder)) {
      folders.add(folder);
    }
    return folder;
  }
}
