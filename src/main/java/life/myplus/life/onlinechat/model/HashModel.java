package life.myplus.life.onlinechat.model;

/**
 * The backed-up chat key at KeyNode/<uid> in the Realtime Database.
 */
public class HashModel {

    private String key;
    private String secret;

    public HashModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
