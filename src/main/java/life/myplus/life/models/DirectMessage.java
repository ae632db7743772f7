/*
 * A Status with a recipient, null by default, and a delivered flag.
 */
package life.myplus.life.models;

public class DirectMessage extends Status {
    public String to = null;
    public boolean delivered = false;
}
