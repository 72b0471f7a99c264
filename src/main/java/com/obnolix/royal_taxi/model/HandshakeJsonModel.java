package com.obnolix.royal_taxi.model;

/**
 * Socket handshake payload. The signature e is the HMAC of this JSON without e; e is declared
 * last and Gson leaves a null e out, so the signed text is the sent text with e removed.
 */
public class HandshakeJsonModel {
    private String token;
    private String ts;
    private String channelType;
    private String e;

    public void setToken(String token) {
        this.token = token;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setE(String e) {
        this.e = e;
    }
}
