package app.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FfmpegCommandTest {

    @Test
    public void cutsAVerseFromTheChapterAudio() {
        FfmpegCommand command = new FfmpegCommand();
        command.setAudioPath("/sdcard/audio/John 3.mp3");
        command.setStartTime(1500);
        command.setEndTime(65432);
        command.setOutputPath("/cache/JHN3.16.mp3");

        assertEquals("-y -i \"/sdcard/audio/John 3.mp3\" -map_metadata 0 -ss 00:00:01.500 -to 00:01:05.432"
            + " -map 0:a -acodec copy -write_xing 0 /cache/JHN3.16.mp3", command.build());
    }

    @Test
    public void makesAStillImageVideo() {
        FfmpegCommand command = new FfmpegCommand();
        command.getImages().add(new ImageInput("/cache/verse.png"));
        command.setAudioPath("/cache/JHN3.16.mp3");
        command.setOutputPath("/cache/JHN3.16.mp4");
        command.getOptions().setKeepMetadata(false);

        assertEquals("-y -framerate 2 -loop 1 -i /cache/verse.png -i /cache/JHN3.16.mp3 -map_metadata -1"
            + " -acodec copy -write_xing 0 -tune stillimage -qscale:v 4 -r 24 -shortest /cache/JHN3.16.mp4",
            command.build());
    }
}
