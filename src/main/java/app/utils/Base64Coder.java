/*
 * Plugs Android's Base64 into the BinaryTextCodec base, turning bytes into text and text back into
 * bytes with the DEFAULT flag set.
 */
package app.utils;

import android.util.Base64;

import app.lib.common.shared.core.utils.BinaryTextCodec;

public class Base64Coder extends BinaryTextCodec {
    private int flags = Base64.DEFAULT;

    public Base64Coder(String binaryText) {
        super(binaryText);
    }

    @Override
    protected byte[] decode(String encoded) {
        return Base64.decode(encoded, this.flags);
    }

    @Override
    protected String encode(byte[] data) {
        return Base64.encodeToString(data, this.flags);
    }
}
