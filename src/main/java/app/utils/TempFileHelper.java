package app.utils;

import android.content.Context;

import java.io.File;

public class TempFileHelper {
  public interface Callback {
  }

  public void reset() {
  }

  public void prepare(Context context, String tempDir, Callback callback) {
  }

  public String getFfmpegTempPath(Context context, String filename) {
    File externalDir = context.getExternalFilesDir(null);
    File baseDir = (externalDir != null) ? externalDir : context.getFilesDir();
    String ffmpegDir = FileUtils.joinPath3(baseDir.getAbsolutePath(), "temp", "ffmpeg");
    return FileUtils.joinPath(ffmpegDir, filename);
  }
}
