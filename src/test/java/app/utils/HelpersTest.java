/*
 * Exercises small helpers under Robolectric, which supplies a Context, files, bitmaps and
 * filesystem statistics without a device. Each test builds its own input and checks one group of
 * helpers: storage figures, temporary paths and Base64, bitmap colour replacement and
 * colour-matrix contrast and brightness, text ellipsizing, file copying and path lookup, and the
 * native loader together with a component layout state. The tests share only the application
 * Context held in a field.
 */
package app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.Component;
import org.renvaren.app.android.common.components.ComponentOwner;
import org.renvaren.app.android.scripture.layout.ComponentLayoutState;
import org.renvaren.app.lib.common.nativeloader.NativeLibraryLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storageInfoGivesTheFreeSpaceAndWhetherTheStorageIsRemovable() {
        // Registers 100 total, 50 free and 40 available blocks for this path, so the expected
        // figure shows which of the two counts the helper uses.
        ShadowStatFs.registerStats("/storage/card", 100, 50, 40);
        StorageInfo card = new StorageInfo("/storage/card", false, true, 1);
        // Available blocks times the shadow's block size, divided by 1024, gives kilobytes, so the
        // 40 available blocks count and not the 50 free ones.
        assertEquals(40 * ShadowStatFs.BLOCK_SIZE / 1024, card.getAvailableKb());
        assertTrue(card.isRemovable());
        // With the two boolean flags swapped, the same path is reported as not removable.
        assertFalse(new StorageInfo("/storage/card", true, false, 1).isRemovable());
    }

    @Test
    public void tempPathsAndBase64() {
        File files = app.getExternalFilesDir(null);
        // The temp path is the external files directory, then temp/ffmpeg, then the given file
        // name.
        assertEquals(files.getAbsolutePath() + "/temp/ffmpeg/verse.mp3", new TempFileHelper().getFfmpegTempPath(app, "verse.mp3"));
        Base64Coder coder = new Base64Coder("aGVsbG8=");
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), coder.getData());
        // encode ends its output with a newline, so it is not the same string as the one that was
        // decoded.
        assertEquals("aGVsbG8=\n", coder.encode("hello".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void imageHelpersReplaceNearColoursAndAdjustTheColourMatrix() {
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xFF102030);
        // This pixel differs from the target by 5 in red and 1 in green, within the tolerance of
        // 5, while the third pixel has the same RGB but zero alpha.
        bitmap.setPixel(1, 0, 0xFF151F30);
        bitmap.setPixel(2, 0, 0x00102030);
        GraphicsUtils.replaceColor(bitmap, 0xFF102030, Color.WHITE, 5);
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(1, 0));
        // The transparent pixel is left as it was, so alpha takes part in the match.
        assertEquals(0x00102030, bitmap.getPixel(2, 0));

        ColorMatrix contrast = new ColorMatrix();
        ColorMatrixUtils.applyContrast(contrast, 50);
        // In ColorMatrix's 4 by 5 row-major array, index 0 is red's scale and index 4 is red's
        // offset, so contrast 50 doubles red and shifts it by -63.5.
        assertEquals(2.0f, contrast.getArray()[0], 0.001f);
        assertEquals(-63.5f, contrast.getArray()[4], 0.001f);
        ColorMatrix brightness = new ColorMatrix();
        ColorMatrixUtils.applyBrightness(brightness, 150);
        // Brightness 150 is checked through red's offset, which comes out at 100.
        assertEquals(100f, brightness.getArray()[4], 0.001f);
    }

    // A width narrower than the ellipsis itself leaves the ellipsis (on a thread of its own, as a fault would hang)
    @Test
    public void ellipsizeStopsAtTheEllipsis() throws Exception {
        TextView label = new TextView(app);
        label.setText("Word");
        // Scaling the text three times wider makes even the ellipsis wider than the limit of 2.
        label.setTextScaleX(3f);
        Thread thread = new Thread(() -> GraphicsUtils.ellipsize(label, 2, true));
        // As a daemon, a thread that never ends cannot keep the test JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        // Waits at most 10 seconds, so a thread that does not finish ends with the text assertion
        // below instead of a hung test.
        thread.join(10000);
        assertEquals("…", label.getText().toString());
    }

    @Test
    public void fileHelpersCopyAssetsAndFilesAndFindThem() {
        File dir = new File(app.getFilesDir(), "copies/books");
        File book = new File(dir, "JHN.sfm");
        // copies/books is never created here, so a successful copy into it means copyAsset makes
        // the missing folders.
        assertTrue(FileUtils.copyAsset(app, "JHN.sfm", book.getPath()));
        // A missing asset gives false rather than an exception.
        assertFalse(FileUtils.copyAsset(app, "none.sfm", new File(dir, "none.sfm").getPath()));
        assertTrue(FileUtils.copyFile(book, new File(dir, "copy.TXT")));
        assertEquals(book.length(), new File(dir, "copy.TXT").length());
        // The suffix match ignores case: the copy is named .TXT and the search asks for .txt.
        assertTrue(FileUtils.hasFileWithSuffix(dir.getPath(), ".txt"));
        assertFalse(FileUtils.hasFileWithSuffix(dir.getPath(), ".mp3"));

        // A path under a books folder comes back as the part after that folder, while a relative
        // path that is not under one comes back unchanged.
        assertEquals("JHN.sfm", FileUtils.resolvePath(app, "/sdcard/books/JHN.sfm", "books"));
        assertEquals("old/none.sfm", FileUtils.resolvePath(app, "old/none.sfm", "books"));
    }

    // A file shared by a provider that has no file column has no file path
    @Test
    public void getPathGivesNoPathWhereTheProviderHasNone() {
        assertNull(FileUtils.getPath(app, Uri.parse("content://" + app.getPackageName() + ".file.provider/files/verse.png")));
    }

    @Test
    public void theNativeFontLoaderInitsAndALayoutStateClears() {
        // Calling init a second time with the same arguments must not throw.
        NativeLibraryLoader.init(new byte[] {0, 1, 0, 0}, 1);
        NativeLibraryLoader.init(new byte[] {0, 1, 0, 0}, 1);

        LinearLayout container = new LinearLayout(app);
        container.addView(new View(app));
        // The state is given the container, and clear empties it of child views as well as
        // clearing the component list, bounds map and offsets.
        ComponentLayoutState state = new ComponentLayoutState("main", new ComponentOwner() { }, container);
        Component component = new Component() { };
        state.getComponents().add(component);
        state.getComponentBounds().put(component, new Rect(0, 0, 10, 10));
        state.setOffsetX(5);
        state.setOffsetY(7);
        state.clear();
        assertEquals(0, container.getChildCount());
        assertTrue(state.getComponents().isEmpty() && state.getComponentBounds().isEmpty());
        // The sum covers both offsets in one assertion, after they were set to 5 and 7.
        assertEquals(0, state.getOffsetX() + state.getOffsetY());
    }
}
