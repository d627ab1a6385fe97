// Stand-in for the native font library fntmangr (libfntmangr.so), which cannot be had: it loads nothing and keeps no fonts, so that init runs.
package org.renvaren.app.lib.common.nativeloader;

public class FontManagerLibrary {

    // Takes the place of System.loadLibrary for the library of that name
    public static void loadLibrary(String libraryName) {
    }

    // Takes the place of the library's initMobile, which sets up its font manager with the fonts given
    public static void initMobile(byte[] hbFontBytes, int fontCount) {
    }
}
