/*
 * Declares what a TL byte stream must provide: matched write and read operations for 32- and
 * 64-bit integers, booleans, single bytes, raw bytes, strings, byte arrays and doubles, plus
 * length and remaining for its size and what is left. Every read takes a flag whose handling each
 * subclass decides.
 */
package org.normebex.tgnet;

/** The reading and writing side of a TL byte stream. */
public abstract class TlStream {

    public abstract void writeInt32(int x);

    public abstract void writeInt64(long x);

    public abstract void writeBool(boolean value);

    public abstract void writeBytes(byte[] b);

    public abstract void writeByte(int i);

    public abstract void writeString(String s);

    public abstract void writeByteArray(byte[] b);

    public abstract void writeDouble(double d);

    public abstract int readInt32(boolean exception);

    public abstract boolean readBool(boolean exception);

    public abstract long readInt64(boolean exception);

    public abstract void readBytes(byte[] b, boolean exception);

    public abstract byte[] readData(int count, boolean exception);

    public abstract String readString(boolean exception);

    public abstract byte[] readByteArray(boolean exception);

    public abstract double readDouble(boolean exception);

    public abstract int length();

    public abstract int remaining();
}
