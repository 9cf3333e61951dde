package org.normebex.messenger;

/** The server's answer to an award: the page where it is paid. */
public class AwardPayLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
