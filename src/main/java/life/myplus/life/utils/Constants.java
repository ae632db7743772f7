package life.myplus.life.utils;

public interface Constants {
    boolean DEVELOPER = false;
    /**
     * Identifies a particular device as a group owner device
     * Equivalent to a host.
     */
    String IP = "192.168.43.1";
    /**
     * Mask for a /24 network, covering the group owner and client addresses.
     */
    String NET = "255.255.255.0";

    /**
     * Identifies a particular device as a non group owner device
     * Equivalent to a client.
     * swap values for client and group owner on different devices
     */
    String CLIENT_IP = "192.168.43.2";

    /**
     * Names of the local files holding user data and feedback.
     */
    String NEW_USER = "offUsers.json";
    String FEEDBACK = "offFeedback.json";

    int MAX_ITEMS_PER_TABLE_RETRIEVAL = 5;
    /**
     * Indicates that a notification from notification service is ready for processes.
     * This is used inside the application
     */
    String BROADCAST = "BROADCAST";



    /**
     * Indicates the a particular notification is from the
     * particular notification service
     */
    String ON_CHAT_RECIEVED = "HI";
    String DNS = "192.168.42.6";
    String DNS2 = "192.168.42.7";


    /**
     * Plain HTTP, unlike HOST_NAME, which uses HTTPS.
     */
    String REQ = "http://sample-host.example/endpoint";

    String HOST_NAME = "https://sample-host.example/";

    boolean NOISY = true;
    /**
     * Root URL of the Firebase Realtime Database, on a firebaseio.com host.
     */
    String HOSTF_NAME = "https://YOUR_FIREBASE_PROJECT.firebaseio.com/";

    // REST API routes
    String REG_ROUTE = "setid";
    String MESSAGE_SEND = "pushmessages";
    String FOR_MESSAGE = "getmessages";
    String FOR_BROADCAST = "getbroadcasts";

}
