package ext.app.base.android.common.audio;

/**
 * AudioPrepareResult.java
 *
 * What came of giving a media player its audio file.
 *
 */
public enum AudioPrepareResult {
    /**
     * A missing file is reported apart from other read failures.
     */
    NONE,
    PREPARED,
    IO_ERROR,
    FILE_NOT_FOUND
}
