package life.myplus.life.revolution;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.Enumeration;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    /**
     * Holds tasks submitted while no executor is live. It is also the lock for all executor state.
     */
    private static final Queue<Runnable> pendingTasks = new ArrayDeque<Runnable>();
    private static ExecutorService executorService;

    static {
        // Queued at class load, so it runs first on the executor created by the first
        // initService(). Executors created by later initService() calls keep their default thread
        // name.
        submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("+LiFEProcessExecutor");
            }
        });
    }

    /**
     * Replaces the executor with a new single thread executor and submits the tasks queued so far.
     */
    public static void initService() {
        synchronized (pendingTasks) {
            if (executorService != null) {
                // shutdownNow interrupts the running task and discards tasks the old executor had
                // not started.
                executorService.shutdownNow();
            }
            executorService = Executors.newSingleThreadExecutor();
            while (!pendingTasks.isEmpty()) {
                // Re-entering the same monitor through submit is allowed. Queued tasks keep their
                // FIFO order.
                submit(pendingTasks.remove());
            }
        }
    }

    public static void submit(final Runnable runnable) {
        synchronized (pendingTasks) {
            if (executorService == null) {
                pendingTasks.add(runnable);
            } else {
                executorService.submit(runnable);
            }
        }
    }

    /**
     * Shuts down the executor. Tasks submitted afterwards are queued until initService() is called again.
     */
    public static void shutdownService() {
        synchronized (pendingTasks) {
            if (executorService != null) {
                // Already submitted tasks still run. Only new submissions are queued.
                executorService.shutdown();
                executorService = null;
            }
        }
    }

    /*
    * Throws the application exception and also logs the stack trace on to the logs.
    *
    */
    public static void throwAppException(RuntimeException exception) {
        AppLogger.logStackTrace(exception);
        throw exception;
    }

    /**
     * Throws the application exception and also logs the stack trace on to logs.
     *
     * @param message
     */
    public static void throwAppException(String message) {
        throwAppException(new RuntimeException(message));
    }
    /**
     * Removes any leading and trailing whitespace characters
     *
     * @param input string to be trimmed
     * @return String without any trailing or leading whitespaces
     */
    public static String trim(String input) {
        // Strips Character.isWhitespace characters, a different set from String.trim. An
        // all-whitespace input gives "".
        int right = input.length();
        while (right != 0 && Character.isWhitespace(input.charAt(right - 1))) {
            --right;
        }

        int left = 0;
        while (left != right && Character.isWhitespace(input.charAt(left))) {
            ++left;
        }

        return input.substring(left, right);
    }

    /**
     * Big-endian: {0x01, 0x02} gives 258. With more than 8 bytes, the leading bytes are shifted
     * out.
     */
    public static long readNumber(byte[] array, int offset, int length) {
        long value = 0;
        while (length-- != 0) {
            value = ((value) << 8) | ((array[offset++]) & 0xFF);
        }
        return value;
    }

    /**
     * Uses binary units and the default locale, so 1536 gives "1.50 KB", with a decimal comma in
     * some locales. An int tops out near 2 GB.
     */
    public static String getSize(int size) {
        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.2f GB", size * 1.0 / (1024 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            return String.format("%.2f MB", size * 1.0 / (1024 * 1024));
        } else if (size >= 1024) {
            return String.format("%.2f KB", size * 1.0 / 1024);
        }
        return String.format("%d bytes", Integer.valueOf(size));
    }

    /**
     * Utility method to concatenate values. The only difference is there is no separator between two elements making
     * the concatenation a simple extension
     *
     * @param values The list of values that need to be concatenated
     * @return A string that contains all the values arranged in a sequential order
     */
    public static String concat(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            // A null element throws NullPointerException.
            builder.append(value.toString());
        }
        return builder.toString();
    }

    /**
     * Gets the shared preferences for the user account
     *
     * @param context - to load the resources
     * @return the shared preferences for the user account
     */
    public static SharedPreferences getAccountProperties(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Determines the IP address of the mobile device when used as P2P
     *
     * @return IP address of the mobile device when mobile device is used as P2P
     */
    public static String fathomP2pIpAddress() {
        try {
            // Returns the first IPv4 address, treating any address containing ':' as IPv6. Returns
            // null if the interface is absent or has only IPv6 addresses.
            NetworkInterface intf = NetworkInterface.getByName("p2p0");
            if (intf == null) {
                return null;
            }

            Enumeration<InetAddress> addrs = intf.getInetAddresses();
            while (addrs.hasMoreElements()) {
                String address = addrs.nextElement().getHostAddress();
                boolean isIPv4 = address.indexOf(':') < 0;
                if (isIPv4) {
                    return address;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Determines the IP address of the mobile device
     *
     * @return IP address of the mobile device
     */
    public static String fathomWlanIpAddress() {
        try {
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            if (intf == null) {
                return null;
            }

            Enumeration<InetAddress> addrs = intf.getInetAddresses();
            while (addrs.hasMoreElements()) {
                String address = addrs.nextElement().getHostAddress();
                boolean isIPv4 = address.indexOf(':') < 0;
                if (isIPv4) {
                    return address;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Converts the supplied colon separated hexadecimal MAC address to a number.
     */
    public static long macToLong(String address) {
        // Octets are parsed as hex in either case, so "01:02" gives 258. More than eight octets
        // overflow the long.
        long value = 0;
        String[] parts = address.split(":");
        for (int octetIndex = 0; octetIndex < parts.length; octetIndex++) {
            value = value << 8 | Integer.parseInt(parts[octetIndex], 16);
        }
        return value;
    }

    /**
     * Converts long to MAC address. LongAddress should be unsigned 48 bit number
     */
    public static String longToMacAddress(long longAddress) {
        return longToMac(longAddress, "%02x"); // lower case 02x
    }

    /**
     * Converts long to BT address with upper case hexadecimal octets.
     */
    public static String longToBtAddress(long longAddress) {
        return longToMac(longAddress, "%02X"); // upper case 02X
    }

    /**
     * Always emits six octets, most significant first. Bits above 48 are ignored, so 258 gives
     * "00:00:00:00:01:02".
     */
    private static String longToMac(long longAddress, String format) {
        String[] parts = new String[6];
        for (int byteIndex = 5; byteIndex >= 0; byteIndex--) {
            long zeroByte = longAddress & 0xFF;
            parts[byteIndex] = String.format(format, zeroByte);
            longAddress >>>= 8;
        }

        String address = "";
        for (int octetIndex = 0; octetIndex < 6; octetIndex++) {
            if (octetIndex != 0) {
                address += ":";  // don't prefix for first octet
            }
            address += parts[octetIndex];
        }
        return address;
    }
    /**
     * Converts the supplied BT address to a UUID made of the upper and the lower 24 bits of the address.
     */
    public static UUID btAddressToUuid(String address) {
        long longAddress = macToLong(address);
        address.split(":");

        // Upper is the first half of the BT address
        long upper = (longAddress >>> 24);

        // Lower is just the last 24 bits
        long lower = (longAddress & 0xFFFFFF);
        return new UUID(upper, lower);
    }

    /**
     * Assertions are disabled; this method does nothing.
     */
    public static void assertTrue(final boolean value, final String msg) {
    }

    /**
     * Returns the default if the value is the same as the sentinel, otherwise the value
     */
    public static Object defaultTo(Object value, Object sentinel, Object defaultValue) {
        // Compares references, not equals().
        if(value == sentinel) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Index 0 is the least significant byte, so value 0x0102 at index 1 gives 0x01.
     */
    public static byte fetchByte(long value, int byteIndex) {
        while (byteIndex-- != 0) {
            value >>>= 8;
        }
        return (byte) (value & 0xFF);
    }
}
