/*
 * Checks the ffmpeg argument strings that a command builder produces, and in the last test runs
 * them through the ffmpeg library. Times set in milliseconds are written as hours, minutes,
 * seconds and milliseconds, and a path with spaces is quoted.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FfmpegCommandTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void cutsAVerseFromTheChapterAudio() {
        FfmpegCommand command = new FfmpegCommand();
        command.setAudioPath("/sdcard/audio/John 3.mp3");
        // 1500 ms is written as 00:00:01.500, and 65432 ms as 00:01:05.432.
        command.setStartTime(1500);
        command.setEndTime(65432);
        command.setOutputPath("/cache/JHN3.16.mp3");

        // With no images, only the audio stream is mapped and copied, and the input's metadata is
        // kept.
        assertEquals("-y -i \"/sdcard/audio/John 3.mp3\" -map_metadata 0 -ss 00:00:01.500 -to 00:01:05.432"
            + " -map 0:a -acodec copy -write_xing 0 /cache/JHN3.16.mp3", command.build());
    }

    @Test
    public void makesAStillImageVideo() {
        FfmpegCommand command = new FfmpegCommand();
        command.getImages().add(new ImageInput("/cache/verse.png"));
        command.setAudioPath("/cache/JHN3.16.mp3");
        command.setOutputPath("/cache/JHN3.16.mp4");
        // Turning metadata off gives -map_metadata -1 instead of 0.
        command.getOptions().setKeepMetadata(false);

        // A single image is looped at 2 frames per second, and -shortest ends the video with the
        // audio.
        assertEquals("-y -framerate 2 -loop 1 -i /cache/verse.png -i /cache/JHN3.16.mp3 -map_metadata -1"
            + " -acodec copy -write_xing 0 -tune stillimage -qscale:v 4 -r 24 -shortest /cache/JHN3.16.mp4",
            command.build());
    }

    // ffmpeg makes a video of a picture over a verse cut from the chapter's audio, and one of a list of pictures
    @Test
    public void ffmpegMakesVideosOfPicturesOverTheAudio() throws Exception {
        // A blank 64×64 PNG is enough input for ffmpeg.
        File image = dir.newFile("verse.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
        FfmpegCommand command = new FfmpegCommand();
        command.getImages().add(new ImageInput(image.getPath()));
        command.setAudioPath("src/main/assets/jhn-01.mp3");
        // Only an end time is set, so the cut is the first second of the chapter audio.
        command.setEndTime(1000);
        command.setOutputPath(dir.getRoot() + "/verse.mov");
        assertTrue(FfmpegLibrary.execute(command.build()));

        File list = dir.newFile("pictures.txt");
        // The list follows the concat demuxer format: each file line names a picture, and duration
        // sets how long the picture before it is shown.
        Files.write(list.toPath(), ("file '" + image + "'\nduration 1\nfile '" + image + "'\n").getBytes());
        command = new FfmpegCommand();
        command.getImages().add(new ImageInput(image.getPath()));
        command.getImages().add(new ImageInput(image.getPath()));
        command.setConcatPath(list.getPath());
        command.setAudioPath("src/main/assets/jhn-01.mp3");
        command.setOutputPath(dir.getRoot() + "/pictures.mov");
        assertTrue(FfmpegLibrary.execute(command.build()));
        // Both have the pictures' video
        for (String video : new String[] {"verse.mov", "pictures.mov"}) {
            // Decoding only the video stream to the null muxer fails if the output has no video.
            assertTrue(FfmpegLibrary.execute("-i " + dir.getRoot() + "/" + video + " -map 0:v -f null -"));
        }
    }
}
