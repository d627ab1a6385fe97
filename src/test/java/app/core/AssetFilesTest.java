/*
 * Tests DatabaseHelper and FontLoader against assets packed here. Before each test, a one-row
 * SQLite database and a four-byte font file are zipped under assets/ and served through a
 * ContextWrapper whose AssetManager reads only that zip. The database test shows that the asset is
 * copied once, so rows added later survive reopening. The font test shows that a missing asset
 * gives null.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.utils.FontLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Files that an app packs in its assets: a prebuilt database and a typeface.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetFilesTest {

    private Context context;

    // The app with assets made here: prebuilt.db (a table of verses) and font.ttf
    @Before
    public void packAssets() throws Exception {
        File db = File.createTempFile("prebuilt", ".db");
        // createTempFile leaves an empty file, and deleting it lets SQLite create a new database
        // at that path.
        db.delete();
        SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(db, null);
        made.execSQL("CREATE TABLE verse (ref TEXT)");
        made.execSQL("INSERT INTO verse VALUES ('JHN 1:1')");
        made.close();
        // Entries under assets/ lay the zip out like an app package, so the asset manager can
        // serve them by their bare names.
        File apk = File.createTempFile("assets", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/prebuilt.db"));
            out.write(Files.readAllBytes(db.toPath()));
            out.putNextEntry(new ZipEntry("assets/font.ttf"));
            out.write(new byte[] {0, 1, 0, 0});
        }
        // A new AssetManager holds only this zip, so only the two files made here can be found.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden; everything else goes to the application context.
        context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static int count(SQLiteDatabase db) {
        // Try-with-resources closes the cursor before the count is returned.
        try (Cursor cursor = db.rawQuery("SELECT ref FROM verse", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void thePrebuiltDatabaseIsCopiedOnceAndOpened() {
        DatabaseHelper helper = new DatabaseHelper(context, "prebuilt.db", true);
        assertTrue(helper.openDatabase());
        assertEquals(1, count(helper.getDatabase()));
        helper.getDatabase().execSQL("INSERT INTO verse VALUES ('JHN 1:2')");
        helper.close();
        // After close the helper holds no database.
        assertNull(helper.getDatabase());

        DatabaseHelper again = new DatabaseHelper(context, "prebuilt.db", true);
        assertTrue(again.openDatabase());
        // A second helper sees the added row, so the asset was not copied again over the first
        // copy.
        assertEquals(2, count(again.getDatabase()));
        again.close();
        // The same helper can open again after it was closed.
        assertTrue(again.openDatabase());
        assertTrue(again.getDatabase().isOpen());
        again.close();
    }

    @Test
    public void aTypefaceLoadsFromTheAssetsOnlyWhenThere() {
        assertNotNull(FontLoader.loadAssetTypeface(context, "font.ttf"));
        // A missing asset gives null rather than an exception.
        assertNull(FontLoader.loadAssetTypeface(context, "missing.ttf"));
    }
}
