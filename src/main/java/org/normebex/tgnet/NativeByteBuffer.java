/*
 * Reads and writes TL values in little-endian order, either into a heap ByteBuffer that grows as
 * writes need or, in counting mode, only adding each write's size to len. Every writer calls
 * ensure before putting bytes, so growth and counting stay in one place, and length() reports
 * whichever of the two applies. Readers take an exception flag: true throws when too few bytes
 * remain, false returns 0 or leaves the target array untouched.
 */
package org.normebex.tgnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A little-endian TL stream over a ByteBuffer. A buffer made with justCalc only counts the bytes
 * written to it.
 */
public class NativeByteBuffer extends TlStream {

    /**
     * ensure may swap in a larger buffer, so a reference to this field held across writes can go
     * stale.
     */
    public ByteBuffer buffer;
    /**
     * Set only by the boolean constructor, which allocates no buffer; writes then advance len
     * instead.
     */
    private boolean justCalc;
    private int len;

    public NativeByteBuffer(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public NativeByteBuffer(boolean calculate) {
        justCalc = calculate;
    }

    public NativeByteBuffer(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int position() {
        return buffer.position();
    }

    public void position(int position) {
        buffer.position(position);
    }

    public int limit() {
        return buffer.limit();
    }

    public void limit(int limit) {
        buffer.limit(limit);
    }

    public void rewind() {
        if (justCalc) {
            len = 0;
        } else {
            buffer.rewind();
        }
    }

    public int capacity() {
        return buffer.capacity();
    }

    /**
     * On growth the new capacity is max(capacity * 2, position + count): for capacity 16, position
     * 14 and count 8 that is max(32, 22) = 32. Flipping before the copy moves bytes 0 to position
     * across and leaves the new buffer's position where the old one was.
     */
    private void ensure(int count) {
        if (justCalc) {
            len += count;
            return;
        }
        if (buffer.remaining() < count) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + count)).order(ByteOrder.LITTLE_ENDIAN);
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    @Override
    public void writeInt32(int x) {
        ensure(4);
        if (!justCalc) buffer.putInt(x);
    }

    @Override
    public void writeInt64(long x) {
        ensure(8);
        if (!justCalc) buffer.putLong(x);
    }

    @Override
    public void writeBool(boolean value) {
        // These two constructor words are the only values readBool maps back to true and false.
        writeInt32(value ? 0x997275b5 : 0xbc799737);
    }

    @Override
    public void writeBytes(byte[] b) {
        ensure(b.length);
        if (!justCalc) buffer.put(b);
    }

    @Override
    public void writeByte(int i) {
        ensure(1);
        if (!justCalc) buffer.put((byte) i);
    }

    @Override
    public void writeString(String s) {
        writeByteArray(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeByteArray(byte[] b) {
        int l = b.length;
        // Lengths up to 253 take a one-byte prefix; longer ones take the byte 254 followed by a
        // three-byte little-endian length.
        if (l <= 253) {
            writeByte(l);
        } else {
            writeByte(254);
            writeByte(l);
            writeByte(l >> 8);
            writeByte(l >> 16);
        }
        writeBytes(b);
        // Header plus data is padded with zeros to a multiple of 4: 5 bytes give 1 + 5 = 6 and two
        // pad bytes, while 300 bytes give 4 + 300 = 304 and none.
        int header = l <= 253 ? 1 : 4;
        int i = header + l;
        while (i % 4 != 0) {
            writeByte(0);
            i++;
        }
    }

    @Override
    public void writeDouble(double d) {
        writeInt64(Double.doubleToRawLongBits(d));
    }

    private void check(int count, boolean exception) {
        // With exception false this never throws; callers then check remaining themselves.
        if (buffer.remaining() < count && exception) {
            throw new RuntimeException("read past the end of the buffer");
        }
    }

    @Override
    public int readInt32(boolean exception) {
        check(4, exception);
        // A short buffer yields 0 without moving the position.
        return buffer.remaining() < 4 ? 0 : buffer.getInt();
    }

    @Override
    public boolean readBool(boolean exception) {
        int constructor = readInt32(exception);
        if (constructor == 0x997275b5) {
            return true;
        } else if (constructor == 0xbc799737) {
            return false;
        }
        if (exception) {
            throw new RuntimeException("Not bool value!");
        }
        return false;
    }

    @Override
    public long readInt64(boolean exception) {
        check(8, exception);
        return buffer.remaining() < 8 ? 0 : buffer.getLong();
    }

    @Override
    public void readBytes(byte[] b, boolean exception) {
        check(b.length, exception);
        // When too few bytes remain and nothing was thrown, b keeps its zeros and the position
        // stays put.
        if (buffer.remaining() >= b.length) {
            buffer.get(b);
        }
    }

    @Override
    public byte[] readData(int count, boolean exception) {
        byte[] arr = new byte[count];
        readBytes(arr, exception);
        return arr;
    }

    @Override
    public String readString(boolean exception) {
        return new String(readByteArray(exception), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readByteArray(boolean exception) {
        int sl = 1;
        int l = buffer.get() & 0xff;
        // A first byte of 254 or more means three length bytes follow, matching writeByteArray's
        // long form.
        if (l >= 254) {
            l = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16);
            sl = 4;
        }
        byte[] b = readData(l, exception);
        // The padding is skipped so that the next read starts on a 4-byte boundary.
        int i = sl + l;
        while (i % 4 != 0) {
            buffer.get();
            i++;
        }
        return b;
    }

    @Override
    public double readDouble(boolean exception) {
        return Double.longBitsToDouble(readInt64(exception));
    }

    @Override
    public int length() {
        return justCalc ? len : buffer.position();
    }

    @Override
    public int remaining() {
        return buffer.remaining();
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        // Copies from the start of the backing array up to the position, whatever the limit;
        // allocate and wrap both give array-backed buffers.
        byte[] out = new byte[buffer.position()];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), out, 0, out.length);
        return out;
    }

    public void cleanup() {
        if (buffer != null) {
            // clear resets the position and limit but keeps the bytes in place.
            buffer.clear();
        }
    }

    public void reuse() {
        cleanup();
    }

    /** Writes the other buffer's bytes from its position to its limit. */
    public void writeBytes(NativeByteBuffer b) {
        ensure(b.remaining());
        if (!justCalc) {
            // put consumes the source, leaving its position at its limit.
            buffer.put(b.buffer);
        }
    }
}
