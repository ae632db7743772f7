/*
 * Static fields, so one copy of these details is shared process-wide.
 */
package life.myplus.life.models;

public class UserDetails {
    public static String name;
    public static String userPhoto;
    public static String email;
    public static String displayName;
    public static String Touid;
}
