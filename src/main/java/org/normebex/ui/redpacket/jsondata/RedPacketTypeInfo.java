/*
 * A read-only SliderData item pairing a name with an integer type; with no setters, both start
 * null and 0.
 */
package org.normebex.ui.redpacket.jsondata;

import slider.SliderData;

public class RedPacketTypeInfo implements SliderData {

    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
