/*
 * Reads and writes app settings as strings in two SharedPreferences files. WALLET_PREF holds the
 * wallet id and name. USERINFO holds everything else: the default activity, user name and email,
 * group name, icon and id, the sport, fashion, lifestyle, gist and business choices, and a chat
 * list. Every method takes a Context, fetches its file afresh into the preferences field and then
 * reads or writes one or two keys, so an instance holds no other state and any instance sees the
 * same data. Getters return an empty string for a missing key, except getChatList.
 */
package life.myplus.life.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Sharedprefmanager {

    //    WALLET PREF
    private final String PREF_NAME = "WALLET_PREF";
    private static final String KEY_WALLET_ID = "life.myplus.life.WalletId";
    private static final String KEY_WALLET_NAME = "life.myplus.life.WalletName";
    /**
     * Public, unlike the wallet keys, though it is stored in USERINFO rather than in the wallet
     * file.
     */
    public static final String KEY_DEFAULT_ACTIVITY = "life.myplus.life.DEFAULT_ACTIVITY";

//     USERINFO PREF

    public final String USER_INFO_PREF = "USERINFO";
    /**
     * These two keys are bare words, unlike the package-prefixed keys around them, so renaming
     * either orphans the values already saved under it.
     */
    private static final String KEY_USERNAME = "name";
    private static final String KEY_USER_EMAIL = "email";
    public static final String KEY_SPORT_PREF = "life.myplus.life.sport";
    public static final String KEY_GIST_PREF = "life.myplus.life.gist";
    public static final String KEY_BUSINESS_PREF = "life.myplus.life.business";
    public static final String KEY_FASHION_PREF = "life.myplus.life.fashion";
    public static final String KEY_LIFESTYLE_PREF = "life.myplus.life.lifestyle";
    private static final String KEY_GROUP_NAME = "life.myplus.life.groupName";
    private static final String KEY_GROUP_ICON = "life.myplus.life.groupIcon";
    private static final String KEY_GROUP_ID = "life.myplus.life.groupId";

    /**
     * Nothing is set up here; each method opens its preference file from the Context it is given.
     */
    public Sharedprefmanager(){

    }

    /**
     * Each call overwrites this with the file that call uses, so it only ever holds the file
     * opened most recently and no value is carried from one call to the next.
     */
    private SharedPreferences preferences;

    public void saveWalletIdAndName(Context context, String walletId, String walletName){
        // apply writes to memory at once and to disk in the background, so a getter called right
        // after sees the new values; both keys go in one edit, so they are saved together.
        preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_WALLET_ID, walletId);
        editor.putString(KEY_WALLET_NAME, walletName);
        editor.apply();
    }



    public String getWalletName(Context context){
        preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        // Returns an empty string when no wallet has been saved.
        return preferences.getString(KEY_WALLET_NAME, "");
    }

    public String getWalletId(Context context){
        preferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        return preferences.getString(KEY_WALLET_ID, "");
    }

    public void saveDefaultActivity(Context context,String activity){
        // This goes to USERINFO, not the wallet file, and getDefaultActivity reads the same file.
        preferences = context.getSharedPreferences(USER_INFO_PREF, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DEFAULT_ACTIVITY, activity);
        editor.apply();
    }

    public String getDefaultActivity(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF, context.MODE_PRIVATE);
        return preferences.getString(KEY_DEFAULT_ACTIVITY, "");
    }

    public void saveUserInfo(Context context, String email, String name){
        preferences = context.getSharedPreferences(USER_INFO_PREF, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USERNAME, name);
        editor.putString(KEY_USER_EMAIL, email);
        editor.apply();
    }

    public String getUserName(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF, context.MODE_PRIVATE);
        return preferences.getString(KEY_USERNAME, "");
    }

    public String getUserEmail(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF, context.MODE_PRIVATE);
        return preferences.getString(KEY_USER_EMAIL, "");
    }

    /** Group Preferences*/
    public void setGroupNameAndIcon(Context context, String groupName, String groupIcon){
        // Name and icon are written in one edit; setGroupIdPref saves the group id separately into
        // the same file.
        preferences = context.getSharedPreferences(USER_INFO_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_GROUP_NAME,groupName);
        editor.putString(KEY_GROUP_ICON,groupIcon);
        editor.apply();
    }
    public String getGroupName(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,Context.MODE_PRIVATE);
        return preferences.getString(KEY_GROUP_NAME,"");
    }

    public String getGroupIcon(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,Context.MODE_PRIVATE);
        return preferences.getString(KEY_GROUP_ICON,"");
    }

    public void setGroupIdPref(Context context, String groupId){
        preferences = context.getSharedPreferences(USER_INFO_PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_GROUP_ID,groupId);
        editor.apply();
    }

    public String getGroupId(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,Context.MODE_PRIVATE);
        return preferences.getString(KEY_GROUP_ID,"");
    }
    /**
     * The sport, fashion, lifestyle, gist and business setters each overwrite one key in USERINFO,
     * and the matching getter returns the stored string unchanged.
     */
    public void setSportPref(Context context,String sport){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SPORT_PREF,sport);
        editor.apply();
    }
    /**
     * The list is stored as a JSON array under chatlist; for example a list of a and b becomes
     * ["a","b"], and getChatList turns it back into a two-element String array.
     */
    public void setChatId(Context context,ArrayList<String> list){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString("chatlist",gson.toJson(list));
        editor.apply();
    }
    public String[] getChatList(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With no chatlist saved, json is null and Gson returns null, so callers get null here
        // rather than an empty array.
        String json = preferences.getString("chatlist",null);
        return gson.fromJson(json,String[].class);
    }
    public String getSport(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        // Each category getter returns the empty string until its setter has run.
        return preferences.getString(KEY_SPORT_PREF,"");
    }

    public void setFashionPref(Context context,String fashion){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FASHION_PREF,fashion);
        editor.apply();
    }

    public String getFashion(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        return preferences.getString(KEY_FASHION_PREF,"");
    }
    public void setLifeStylePref(Context context,String lifestyle){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LIFESTYLE_PREF,lifestyle);
        editor.apply();
    }
    public String getLifeStyle(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        return preferences.getString(KEY_LIFESTYLE_PREF,"");
    }
    public void setGistPref(Context context,String gist){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_GIST_PREF,gist);
        editor.apply();
    }
    public String getGist(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        return preferences.getString(KEY_GIST_PREF,"");
    }
    public void setBusinessPref(Context context,String business){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_BUSINESS_PREF,business);
        editor.apply();
    }
    public String getBusiness(Context context){
        preferences = context.getSharedPreferences(USER_INFO_PREF,context.MODE_PRIVATE);
        return preferences.getString(KEY_BUSINESS_PREF,"");
    }
}
