package app.lib.common.shared.core.utils;

/**
 * BinaryTextCodec.java
 *
 * Holds binary data written as text; subclasses give the encoding.
 *
 */
public abstract class BinaryTextCodec {

    private final String binaryText;

    public BinaryTextCodec(String binaryText) {
        this.binaryText = binaryText;
    }

    // The binary data that the text holds
    public byte[] getData() {
        return decode(binaryText);
    }

    protected abstract byte[] decode(String encoded);

    protected abstract String encode(byte[] data);
}
