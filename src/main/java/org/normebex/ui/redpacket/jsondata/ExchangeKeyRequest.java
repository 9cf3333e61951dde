package org.normebex.ui.redpacket.jsondata;

/** The client's public key sent for a key exchange before a red packet is paid. */
public class ExchangeKeyRequest {

    private String publickey;

    public String getPublicKey() {
        return publickey;
    }

    public void setPublicKey(String publickey) {
        this.publickey = publickey;
    }
}
