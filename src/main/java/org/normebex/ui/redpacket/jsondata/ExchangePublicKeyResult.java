package org.normebex.ui.redpacket.jsondata;

/** The server's side of a key exchange: its public key and the id the exchange is kept under. */
public class ExchangePublicKeyResult {

    private final String publickey;
    private final int pubkeyid;

    public ExchangePublicKeyResult(String publickey, int pubkeyid) {
        this.publickey = publickey;
        this.pubkeyid = pubkeyid;
    }

    public String getServerPublicKey() {
        return publickey;
    }

    public int getPubkeyid() {
        return pubkeyid;
    }
}
