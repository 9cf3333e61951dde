package org.normebex.tgnet;

/** A growing TL stream for serializing objects into preferences and back. */
public class TgStream extends NativeByteBuffer {

    public TgStream() {
        super(32);
    }

    public TgStream(int size) {
        super(Math.max(size, 4));
    }

    public TgStream(boolean calculate) {
        super(calculate);
    }

    public TgStream(byte[] data) {
        super(data);
    }
}
