package life.myplus.life.onlinechat.notifications;

/**
 * A device's push token, stored at Tokens/<uid> in the Realtime Database.
 */
public class Token {

    private String token;

    public Token() {
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
