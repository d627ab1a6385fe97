/*
 * Robolectric tests of AudioController. The helper player registers a duration for a named source
 * with ShadowMediaPlayer, so the MediaPlayer can take that source and prepare. One test checks how
 * a silence entry maps the silent file's position to its own length. The other steps the fade of
 * the secondary player down to zero and then resets the step count.
 */
package org.renvaren.app.android.scripture.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    private MediaPlayer player(String name, int duration) throws Exception {
        // The media info must be registered before setDataSource and prepare, since the shadow
        // player looks up the source's duration there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(name);
        player.prepare();
        return player;
    }

    @Test
    public void aSilencePlaysTheEndOfTheSilentFile() throws Exception {
        AudioController controller = new AudioController();
        AudioPlayerEntry silence = controller.addEntry();
        silence.setPlayer(player("silence_10sec", 10000));
        silence.setSilence(true);
        silence.setDuration(4000);
        silence.setPrepared(true);
        // The silent file is 10000 ms and the silence is 4000 ms, so the silence plays the file's
        // last 4000 ms, from 6000 ms on. Seeking to 7000 ms gives position 7000 − 6000 = 1000 ms,
        // with length 4000 ms.
        silence.getPlayer().seekTo(7000);
        // Idling delivers the seek on the main looper before the position is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1000, silence.getPosition());
        assertEquals(4000, silence.getLength());
    }

    @Test
    public void theBackgroundFadesOutStepByStep() throws Exception {
        AudioController controller = new AudioController();
        MediaPlayer background = player("music", 60000);
        controller.setSecondaryPlayer(background);
        controller.setSecondaryVolume(80);

        // Secondary volume 80 is 0.8. One fade step of ten takes a tenth off, giving 0.8 × 9/10 =
        // 0.72.
        controller.fadeStep();
        assertEquals(0.72f, shadowOf(background).getLeftVolume(), 0.001);
        // getFadeSteps counts down with each step, and the volume reaches 0 when it hits zero.
        while (controller.getFadeSteps() > 0) {
            controller.fadeStep();
        }
        assertEquals(0f, shadowOf(background).getLeftVolume(), 0.001);
        controller.reset();
        // reset restores the count of ten fade steps.
        assertEquals(10, controller.getFadeSteps());
    }
}
