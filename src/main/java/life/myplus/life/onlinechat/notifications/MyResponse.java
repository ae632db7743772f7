package life.myplus.life.onlinechat.notifications;

/**
 * The push service's answer; success counts the devices the message reached.
 */
public class MyResponse {

    public int success;
}
