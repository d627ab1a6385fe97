/*
 * Ordered picture inputs; FfmpegCommand uses its size and its first entry.
 */
package app.media;

import java.util.ArrayList;

public class ImageInputList extends ArrayList<ImageInput> {
}

/* EOF */
