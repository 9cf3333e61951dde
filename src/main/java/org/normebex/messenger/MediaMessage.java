/*
 * Plain data holder extending TLObject whose public fields describe one media item by size,
 * source, type, attributes and map position; it adds no methods or serialization.
 */
package org.normebex.messenger;

import java.util.ArrayList;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

public class MediaMessage extends TLObject {
    public int msg_id;
    public int w;
    public int h;
    public String url;
    public TLRPC.InputChannel peer;
    public String mime_type;
    public int size;
    public ArrayList<TLRPC.DocumentAttribute> attributes;
    public TLRPC.LocationBase geo_point;
    public int zoom;
    public int scale;
}
