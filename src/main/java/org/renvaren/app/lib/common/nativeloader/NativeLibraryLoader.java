/*
 * Loads the native font library once, from libraryPath when it is set or otherwise by name through
 * FontManagerLibrary, then passes the font bytes and count to native initialisation. The static
 * loaded flag makes later init calls skip loading.
 */
package org.renvaren.app.lib.common.nativeloader;

import app.ui.util.PathUtils;

public class NativeLibraryLoader {
    // Optional explicit path to the native library; the system library is used when not set
    private static String libraryPath;

    private static boolean loaded;

    public static void init(byte[] hbFontBytes, int fontCount) {
        ensureLoaded();
        // Loading comes first here; calling initMobile on its own skips it.
        initMobile(hbFontBytes, fontCount);
    }

    private static void ensureLoaded() {
        if (!loaded) {
            if (PathUtils.isNotEmpty(libraryPath)) {
                System.load(libraryPath);
            } else {
                FontManagerLibrary.loadLibrary("fntmangr");
            }
            // The flag is set only after loading returns, so a load that throws leaves it false
            // and the next call tries again.
            loaded = true;
        }
    }

    public static void initMobile(byte[] hbFontBytes, int fontCount) {
        FontManagerLibrary.initMobile(hbFontBytes, fontCount);
    }
}
