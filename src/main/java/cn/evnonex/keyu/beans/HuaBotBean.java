/*
 * Holds the nonce, secret and timestamp that MyHuaBotSdk reads with Gson from the secret
 * endpoint's reply. postHuabot signs with the secret and sends the nonce and timestamp as headers.
 */
package cn.evnonex.keyu.beans;

public class HuaBotBean {

    private String nonce;
    private String secret;
    private int timestamp;

    public String getNonce() {
        return nonce;
    }

    public String getSecret() {
        return secret;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
