/*
 * Carries audio and video encoding settings for FfmpegCommand, where zero numbers and empty
 * strings mean not set and the has methods report which ones are set. The preset counts as set
 * only when it differs from MEDIUM. When no format, audio bitrate, sample rate or channel count is
 * set, isStreamCopy is true, and FfmpegCommand then passes -acodec copy unless an audio codec is
 * given.
 */
package app.media;

import app.ui.util.PathUtils;

/**
 * EncodeOptions.java
 * 
 * Optional settings for encoding a media file.
 *
 */
public class EncodeOptions {

    /**
     * Audio bitrate in bits per second; FfmpegCommand divides it by 1000 for the -b:a value.
     */
    private int audioBitrate;
    private int audioChannels;
    private int audioSampleRate;

    private VideoPreset preset;
    private String audioCodec;
    private String format;
    private String pixelFormat;
    private String videoCodec;

    /**
     * Defaults to true; when false, FfmpegCommand passes -map_metadata -1 instead of 0.
     */
    private boolean keepMetadata;

    {
        this.format = "";
        this.audioBitrate = 0;
        this.audioChannels = 0;
        this.audioSampleRate = 0;
        this.preset = VideoPreset.MEDIUM;
        this.audioCodec = "";
        this.videoCodec = "";
        this.pixelFormat = "";
        this.keepMetadata = true;
    }

    public String getAudioCodec() {
        return this.audioCodec;
    }

    public int getAudioBitrate() {
        return this.audioBitrate;
    }

    public String getFormat() {
        return this.format;
    }

    public int getAudioChannels() {
        return this.audioChannels;
    }

    public String getPixelFormat() {
        return this.pixelFormat;
    }

    public VideoPreset getPreset() {
        return this.preset;
    }

    public int getAudioSampleRate() {
        return this.audioSampleRate;
    }

    public String getVideoCodec() {
        return this.videoCodec;
    }

    public boolean hasAudioCodec() {
        return PathUtils.isNotEmpty(this.audioCodec);
    }

    public boolean hasAudioBitrate() {
        return this.audioBitrate > 0;
    }

    public boolean hasFormat() {
        return PathUtils.isNotEmpty(this.format);
    }

    public boolean hasAudioChannels() {
        return this.audioChannels > 0;
    }

    public boolean hasPixelFormat() {
        return PathUtils.isNotEmpty(this.pixelFormat);
    }

    /**
     * MEDIUM is the default, so it is never written as an explicit -preset.
     */
    public boolean hasPreset() {
        return this.preset != VideoPreset.MEDIUM;
    }

    public boolean hasAudioSampleRate() {
        return this.audioSampleRate > 0;
    }

    public boolean hasVideoCodec() {
        return PathUtils.isNotEmpty(this.videoCodec);
    }

    public boolean isKeepMetadata() {
        return keepMetadata;
    }

    /**
     * Video codec and pixel format are not part of this test, so setting them still allows the
     * audio stream to be copied.
     */
    public boolean isStreamCopy() {
        return !hasFormat()
            && !hasAudioBitrate()
            && !hasAudioSampleRate()
            && !hasAudioChannels();
    }

    public void setKeepMetadata(boolean keepMetadata) {
        this.keepMetadata = keepMetadata;
    }
}

/* EOF */
