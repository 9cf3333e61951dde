package org.normebex.messenger;

/** What the bitcoin wallet page asks of the QR scanner, as JSON: the tip shown under the scan window. */
public class BtcScanConfig {
    private String tips;

    public String getTips() {
        return tips;
    }
}
