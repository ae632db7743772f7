/*
 * Holds a contact's name, last time, two flags, last content and image bytes.
 */
package life.myplus.life.models;

public class MessagedContact {
    private String name;
    private long lastTime;
    private boolean isOutpulse;
    private boolean isTextMessage;
    private byte[] lastContent;
    private byte[] image;
}
