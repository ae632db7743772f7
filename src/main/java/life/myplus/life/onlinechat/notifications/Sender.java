package life.myplus.life.onlinechat.notifications;

/**
 * The body posted to the push service: the payload and the receiving device's token.
 */
public class Sender {

    public Data data;
    public String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
