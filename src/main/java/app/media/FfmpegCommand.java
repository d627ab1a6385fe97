/*
 * Collects input paths, trim times and EncodeOptions, and build turns them into one
 * space-separated ffmpeg argument string. build resets the argument list, and addArgs appends, in
 * a fixed order, the overwrite flag, the inputs, the metadata mapping, the trim and map options,
 * the audio and video options and finally the output path. Setters can be called in any order
 * before build. Calling build again regenerates the string from the current state.
 */
package app.media;

import app.ui.util.PathUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * FfmpegCommand.java
 * 
 * Builds the argument string for an ffmpeg conversion.
 *
 */
public class FfmpegCommand {

    private String audioPath;
    private String concatPath;
    private String outputPath;

    /**
     * Created with the instance; callers change settings through getOptions before calling build.
     */
    private EncodeOptions options;
    private ImageInputList images;
    private StringBuilder builder;

    private List<String> args;

    /**
     * Milliseconds; -1 means unset, and 0 is a valid start time that still emits -ss.
     */
    private int startTime;
    private int endTime;

    {
        this.startTime = -1;
        this.endTime = -1;
        this.options = new EncodeOptions();
    }

    /**
     * An explicit audio codec takes priority; -acodec copy is added only when no codec is set and
     * isStreamCopy holds.
     */
    private void addAudioOptions(EncodeOptions options) {

        if (options.hasAudioCodec()) {
            this.addOption("-acodec", options.getAudioCodec());
        }
        else if (options.isStreamCopy()) {
            this.addOption("-acodec", "copy");
        }

        if (options.hasAudioSampleRate()) {
            this.addOption("-ar", Integer.toString(options.getAudioSampleRate()));
        }

        if (options.hasAudioChannels()) {
            this.addOption("-ac", Integer.toString(options.getAudioChannels()));
        }

        this.addOption("-write_xing", "0");

        if (options.hasAudioBitrate()) {
            // Divides the bits by 1000 and formats with at most one decimal under Locale.ROOT, so
            // the separator is always a dot: 128000 gives 128k, and 96500 gives 96.5k.
            this.addOption("-b:a", new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(options.getAudioBitrate() / 1000d) + "k");
        }

        if (options.hasFormat() && options.getFormat().equals("3gp")) {
            // 3gp output uses a 128x96 frame size
            this.addOption("-s", "128x96");
        }
    }

    private void addArgs() {

        // -y lets ffmpeg overwrite an existing output file.
        this.addFlag("-y");

        if (this.hasConcatPath()) {
            // The concat demuxer reads a list file of inputs; -safe 0 relaxes its file name
            // checks.
            this.addOption("-f", "concat");
            this.addOption("-safe", "0");
            this.addOption("-i", this.getConcatPath());
        }

        // Only a single picture gets its own looped input, at two frames per second; with several
        // pictures, no picture input is added here.
        if (this.hasSingleImage()) {
            this.addOption("-framerate", "2");
            this.addOption("-loop", "1");
            this.addOption("-i", this.getImages().get(0).getPath());
        }

        if (this.hasAudioPath()) {
            this.addOption("-i", this.getAudioPath());
        }

        // -1 drops all input metadata; 0 copies metadata from the first input.
        this.addOption("-map_metadata", (!options.isKeepMetadata() ? "-1" : "0"));

        if (this.startTime > -1) {
            this.addOption("-ss", this.getStartTime());
        }

        // Stream maps are added only when an end time is set. For example, one picture plus audio
        // gives -map 0:v -map 1:a, and audio alone gives -map 0:a.
        if (this.endTime > -1) {
            this.addOption("-to", this.getEndTime());
            // Map only the audio stream of the audio input, under the pictures' video when there are pictures
            if (this.hasImages()) {
                this.addOption("-map", "0:v");
            }
            this.addOption("-map", (this.hasImages() ? "1" : "0") + ":a");
        }

        this.addAudioOptions(options);
        this.addVideoOptions(options);

        // The empty option name makes addOption append the output path alone, as the last
        // argument.
        if (PathUtils.isNotEmpty(this.outputPath)) {
            this.addOption("", this.outputPath);
        }
    }

    private void addFlag(String name) {
        this.addOption(name, "");
    }

    /**
     * Values that contain a space are wrapped in double quotes, so my song.mp3 becomes "my
     * song.mp3". Empty names or values are skipped, so a flag adds one token and the output path
     * adds one.
     */
    private void addOption(String optionName, String optionValue) {

        boolean needsQuotes;

        needsQuotes = optionValue != null && optionValue.contains(" ");

        if (this.builder != null) {
            // Append to the single command string

            if (PathUtils.isNotEmpty(optionName)) {

                if (this.builder.length() > 0) {
                    this.builder.append(" ");
                }

                this.builder.append(optionName);
            }

            if (PathUtils.isNotEmpty(optionValue)) {
                this.builder.append(" ");

                if (needsQuotes) {
                    this.builder.append("\"");
                }

                this.builder.append(optionValue);

                if (needsQuotes) {
                    this.builder.append("\"");
                }
            }
        }
        else {
            if (PathUtils.isNotEmpty(optionName)) {
                this.args.add(optionName);
            }

            if (PathUtils.isNotEmpty(optionValue)) {

                if (needsQuotes) {
                    optionValue = "\"" + optionValue + "\"";
                }

                this.args.add(optionValue);
            }
        }
    }

    /**
     * Video options are written only when there are pictures. -shortest makes ffmpeg stop at the
     * end of the shortest input, so a looped picture ends with the audio.
     */
    private void addVideoOptions(EncodeOptions options) {

        if (this.hasImages()) {

            boolean singleImage = this.hasSingleImage();

            if (options.hasVideoCodec()) {
                this.addOption("-vcodec", options.getVideoCodec());
            }

            if (options.hasPreset()) {
                this.addOption("-preset", options.getPreset().getValue());
            }

            if (singleImage) {
                this.addOption("-tune", "stillimage");
            }

            if (options.hasPixelFormat()) {
                this.addOption("-pix_fmt", options.getPixelFormat());
            }

            // Fixed video quality scale
            this.addOption("-qscale:v", "4");
            this.addOption("-r", "24"); // Framerate
            this.addFlag("-shortest");
        }
    }

    /**
     * Joins the items with single spaces and no trailing space; an empty list gives an empty
     * string.
     */
    private String join(List<String> items) {

        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();

        for(String item : items) {

            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }

            stringBuilder.append(item);
        }

        return stringBuilder.toString();
    }

    /**
     * Subtracts the whole larger units to get each field: 3723456 ms gives hours 1, minutes
     * 62-60=2, seconds 3723-3720=3 and millis 456, so 01:02:03.456.
     */
    private String formatTime(long millis) {

        return String.format("%02d:%02d:%02d.%03d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) - 
            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
            TimeUnit.MILLISECONDS.toSeconds(millis) - 
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
            millis - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis))
        );
    }

    public String build() {
        this.args = new ArrayList<String>();
        this.builder = null;
        this.addArgs();

        return this.join(this.args);
    }

    public String getConcatPath() {
        return this.concatPath;
    }

    public String getEndTime() {
        return this.formatTime(this.endTime);
    }

    /**
     * Created lazily so callers can add pictures; hasImages reads the field directly and so never
     * creates the list.
     */
    public ImageInputList getImages() {

        if (this.images == null) {
            this.images = new ImageInputList();
        }

        return this.images;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public EncodeOptions getOptions() {
        return this.options;
    }

    public String getStartTime() {
        return this.formatTime(this.startTime);
    }

    public boolean hasConcatPath() {
        return PathUtils.isNotEmpty(this.concatPath);
    }

    public boolean hasImages() {
        return this.images != null && !this.images.isEmpty();
    }

    public boolean hasAudioPath() {
        return PathUtils.isNotEmpty(this.audioPath);
    }

    public boolean hasSingleImage() {
        return this.hasImages() && this.images.size() == 1;
    }

    public void setConcatPath(String path) {
        this.concatPath = path;
    }

    public void setEndTime(int milliseconds) {
        this.endTime = milliseconds;
    }

    public void setAudioPath(String path) {
        this.audioPath = path;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public void setStartTime(int milliseconds) {
        this.startTime = milliseconds;
    }
}

/* EOF */
