/*
 * Plain holder built with either a no-argument or a five-argument constructor; each field is then
 * read or replaced through its own getter and setter.
 */
package life.myplus.life.models;

/**
 * Row for a chat list: display name, image URL, last message, the other user's uid, a date and the
 * other user's public key, all kept as Strings.
 */
public class Chatusermodel {
    /**
     * Package-private, so other classes in this package can read or assign these without going
     * through the setters.
     */
    String name, imageurl, lastmessage, receiveruid,date,publickey;

    /**
     * Leaves all six fields null.
     */
    public Chatusermodel() {
    }

    /**
     * Fills five fields; publickey stays null until setPublickey is called.
     */
    public Chatusermodel(String name, String imageurl, String lastmessage, String receiveruid,String date) {
        this.name = name;
        this.imageurl = imageurl;
        this.lastmessage = lastmessage;
        this.receiveruid = receiveruid;
        this.date=date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public String getReceiveruid() {
        return receiveruid;
    }

    public void setReceiveruid(String receiveruid) {
        this.receiveruid = receiveruid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns null for an object built by either constructor until a key has been set.
     */
    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }
}
