package org.normebex.ui.redpacket.jsondata;

/** How much of one coin a red packet may hold, as the server sends it with a send's result. */
public class SymbolLimit {

    private String symbol;
    private String min;
    private String max;
}
