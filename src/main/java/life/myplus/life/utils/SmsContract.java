package life.myplus.life.utils;

import android.provider.BaseColumns;

/**
 * Table and column names shared with SmsDbHelper's CREATE statements.
 */
public final class SmsContract {

    /**
     * BaseColumns supplies _ID ("_id"), and ID ("id") is a separate column. CONV_ID ("conv_id")
     * and CONVID ("convid") are different names. CONVERSATION is a column of Chat, while
     * CONVERSATION_TABLE is a table with the same text.
     */
    public static abstract class SmsEntry implements BaseColumns{
        public static final String CHAT_TABLE = "Chat";
        public static final String PEERS_TABLE = "peers";
        public static final String CONVERSATION_TABLE = "conversation";
        public static final String BULLETIN_TABLE = "Bulletin";
        public static final String TYPE = "type";
        public static final String CONV_ID = "conv_id";
        public static final String MYID =  "myid";
        public static final String ME = "me";
        public static final String CONVERSATION = "conversation";
        public static final String ID = "id";
        public static final String BODY = "body";
        public static final String PHONE = "phone";
        public static final String BIO = "bio";
        public static final String NAME = "name";
        public static final String MESSAGE = "message";
        public static final String DATE = "date";
        public static final String TITLE = "title";
        public static final String FRIEND_UUID = "friend_uuid";
        public static final String IMAGE = "image";
        public static final String TIMESTAMP = "timestamp";
        public static final String CONVID = "convid";
    }
}
