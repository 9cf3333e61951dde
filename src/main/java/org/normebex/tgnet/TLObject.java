package org.normebex.tgnet;

import java.util.Locale;

/** Base of every TL type: a request, a reply or an object inside one. */
public class TLObject implements java.io.Serializable {

    public int networkType;
    public boolean disableFree = false;

    public TLObject() {
    }

    public void readParams(TlStream stream, boolean exception) {
    }

    public void serializeToStream(TlStream stream) {
    }

    public void freeResources() {
    }

    /** The number of bytes serializeToStream writes. */
    public int getObjectSize() {
        TgStream counter = new TgStream(true);
        serializeToStream(counter);
        return counter.length();
    }

    public static String unknownConstructorMessage(int constructor, String type) {
        return String.format(Locale.US, "can't parse magic %x in %s", constructor, type);
    }
}
