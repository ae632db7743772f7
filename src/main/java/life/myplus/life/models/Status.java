/*
 * Post record with public mutable fields; type starts as TYPE_GENERAL, flags start false, from and
 * body null, reach and ts zero.
 */
package life.myplus.life.models;

public class Status {
    public final static int TYPE_GENERAL = 0;
    public final static int TYPE_RETWEET = 1;
    public final static int TYPE_REPEAT = 2;
    public final static int TYPE_ALERT = 3;

    public boolean trusted = false;
    public boolean active = false;
    public boolean faved = false;

    public String from = null;
    public int reach = 0;
    public long ts = 0;
    public String body = null;
    public int type = TYPE_GENERAL;
}
