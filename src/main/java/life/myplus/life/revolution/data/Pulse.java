/*
 * Defines the pulse, the unit sent across the network, and its wire format. Parser.Writer appends
 * fixed-width big-endian numbers and length-prefixed byte arrays to a growing list. Parser.Reader
 * reads the same shapes back from a byte array by advancing one offset, so fields must be read in
 * the order they were written. Converter.marshall writes a pulse's fields in a fixed order, and
 * unmarshall reads them back in that order, choosing the concrete pulse class from the type code
 * and, for messages, from the id.
 */
package life.myplus.life.revolution.data;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.dao.PulseLab;

/*
 * Pulses are the basic units of communication within the network. They are
 * synonymous to the raw UDP datagrams of this network.
 */
public interface Pulse extends Parcelable {

    String VERSION = "1.1.0";

    /**
     * Each type travels as its one-byte code. Codes must stay unique, because forCode returns the
     * first match.
     */
    enum Type {
        PROBE(                  2),
        PRESENT(                3),
        ABSENT(                 4),
        DELIVERED(              5),
        MESSAGE(                8);

        private byte code;

        private Type(int code) {
            // Codes are checked against [0, 127), so the cast to byte below keeps the value
            // unchanged.
            Utils.assertTrue(code >= 0 && code < Byte.MAX_VALUE, "We expected code(" + code + ") to be in range [0, Byte.MAX_VALUE)");
            this.code = (byte) code;
        }

        /**
         * Linear search over all values. An unknown code, for example from a malformed packet,
         * throws IllegalArgumentException, which unmarshall does not catch.
         */
        private static final Type forCode(byte code) {
            for (Type t : Type.values()) {
                if (t.code == code)
                    return t;
            }
            throw new IllegalArgumentException("Unknown type code: " + code);
        }

    }

    String getId();

    String getSourceAddress();

    String getDestinationAddress();

    long getCreationDate(); // Should resolve to milliseconds
    Type getType();

    byte[] getContent();

    class Parser {

        /**
         * Shifts right by 8 bits byteNumber times and keeps the low byte, so byteNumber 0 is the
         * least significant byte: for 0x0102 and byteNumber 1 the result is 0x01.
         */
        private static byte fetchByte(long number, int byteNumber) {
            for (; byteNumber != 0; byteNumber--)
                number = number >>> 8;

            return (byte) (number & 0xFF);
        }

        /**
         * Not instantiated; the nested Writer and Reader do the work.
         */
        private Parser() {
        }

        public static class Writer {

            /**
             * Bytes stay boxed in this list until collect copies them out. The list is never
             * cleared, so a second collect returns everything written so far.
             */
            private List<Byte> content = new ArrayList<Byte>();

            // Strings longer than 127 bytes are rejected
            public void writeStringUsingByteCapacity(String str) {
                // String.getBytes() uses the platform default charset, as does the Reader's new
                // String(...), so the limit counts encoded bytes, not characters.
                writeByteArrayUsingByteCapacity(str.getBytes());
            }

            public void writeStringUsingShortCapacity(String str) {
                writeByteArrayUsingShortCapacity(str.getBytes());
            }

            public void writeStringUsingIntCapacity(String str) {
                writeByteArrayUsingIntCapacity(str.getBytes());
            }

            public void writeByte(byte num) {
                writeNumber(num, 1);
            }

            public void writeShort(short num) {
                writeNumber(num, 2);
            }

            public void writeInt(int num) {
                writeNumber(num, 4);
            }

            public void writeLong(long num) {
                writeNumber(num, 8);
            }

            // Most significant byte first
            private void writeNumber(long num, int sz) {
                // Writes sz bytes from index sz-1 down to 0, so writeShort((short) 0x0102) appends
                // 0x01 then 0x02. A negative value is sign-extended to long first, but only its
                // low sz bytes are written.
                for (; sz != 0; sz--)
                    content.add(Parser.fetchByte(num, sz - 1));
            }

            public void writeByteArrayUsingByteCapacity(byte[] b) {
                // The length prefix is a single byte, so at most 127 bytes fit. Larger arrays
                // throw before anything is appended, leaving the writer unchanged.
                if (b.length > Byte.MAX_VALUE)
                    throw new RuntimeException("byte array length exceeds Byte.MAX_VALUE: " + b.length);

                writeByte((byte) b.length);

                for (byte v : b) {
                    content.add(Byte.valueOf(v));
                }
            }

            public void writeByteArrayUsingShortCapacity(byte[] b) {
                // Same rule with a two-byte prefix, so up to 32767 bytes fit.
                if (b.length > Short.MAX_VALUE)
                    throw new RuntimeException("byte array length exceeds Short.MAX_VALUE: " + b.length);

                writeShort((short) b.length);

                for (byte v : b) {
                    content.add(Byte.valueOf(v));
                }
            }

            public void writeByteArrayUsingIntCapacity(byte[] b) {
                // The four-byte prefix has no size check, and a null array throws
                // NullPointerException at b.length.
                writeInt(b.length);
                for (byte v : b) {
                    content.add(Byte.valueOf(v));
                }
            }

            public byte[] collect() {
                byte[] b = new byte[content.size()];
                for (int ii = 0; ii < b.length; ii++) {
                    b[ii] = content.get(ii);
                }
                return b;
            }

        }

        public static class Reader {

            /**
             * Position of the next unread byte. Each read advances it past what it consumed.
             */
            protected int offset;
            protected byte[] content;

            /**
             * Lets reading start partway into a buffer; available() then counts only the bytes
             * after offset.
             */
            public Reader(int offset, byte[] content) {
                this.offset = offset;
                this.content = content;
            }

            public Reader(byte[] content) {
                this(0, content);
            }

            public String readStringUsingByteCapacity() {
                return new String(readByteArrayUsingByteCapacity());
            }

            public String readStringUsingShortCapacity() {
                return new String(readByteArrayUsingShortCapacity());
            }

            public String readStringUsingIntCapacity() {
                return new String(readByteArrayUsingIntCapacity());
            }

            public byte readByte() {
                byte value = (byte) Utils.readNumber(content, offset, 1);
                offset++;
                return value;
            }

            public short readShort() {
                short value = (short) Utils.readNumber(content, offset, 2);
                offset += 2;
                return value;
            }

            public int readInt() {
                int value = (int) Utils.readNumber(content, offset, 4);
                offset += 4;
                return value;
            }

            public long readLong() {
                long value = Utils.readNumber(content, offset, 8);
                offset += 8;
                return value;
            }

            public int available() {
                return content.length - offset;
            }

            public byte[] readByteArrayUsingByteCapacity() {
                // The length byte is cast to byte, so a value above 127 turns negative and new
                // byte[] throws NegativeArraySizeException. Too few remaining bytes make arraycopy
                // throw ArrayIndexOutOfBoundsException. In both cases offset has already moved
                // past the prefix.
                int length = readByte();
                byte[] b = new byte[length];
                System.arraycopy(content, offset, b, 0, length);
                offset += length;
                return b;
            }

            public byte[] readByteArrayUsingShortCapacity() {
                // A prefix above 32767 turns negative through the short cast and fails the
                // allocation, and a buffer that is too short fails in arraycopy.
                int length = readShort();
                byte[] b = new byte[length];
                System.arraycopy(content, offset, b, 0, length);
                offset += length;
                return b;
            }

            public byte[] readByteArrayUsingIntCapacity() {
                int length = readInt();
                // Refused like a short frame before any room is taken for a length it cannot hold
                if (length < 0 || length > available())
                    throw new ArrayIndexOutOfBoundsException("Invalid length " + length + " at " + offset);
                byte[] b = new byte[length];
                System.arraycopy(content, offset, b, 0, length);
                offset += length;
                return b;
            }

        }

    }

    class Converter {

        /**
         * Layout: an 8-byte creation date, a 1-byte type code, then id, source and destination
         * each with a 1-byte length, then content with a 4-byte length. The fixed overhead is 16
         * bytes, so id "ab", empty addresses and 3 content bytes give 8 + 1 + 3 + 1 + 1 + 7 = 21
         * bytes.
         */
        public static byte[] marshall(Pulse pulse) {
            Parser.Writer writer = new Parser.Writer();

            writer.writeLong(pulse.getCreationDate());
            writer.writeByte(pulse.getType().code);
            writer.writeStringUsingByteCapacity(pulse.getId());
            writer.writeStringUsingByteCapacity(pulse.getSourceAddress());
            writer.writeStringUsingByteCapacity(pulse.getDestinationAddress());
            writer.writeByteArrayUsingIntCapacity(pulse.getContent());

            return writer.collect();
        }

        public static Pulse unmarshall(byte[] b) {
            Parser.Reader reader = new Parser.Reader(b);

            // Each read moves the shared offset, so fields must be read in exactly the order
            // marshall wrote them.
            long creationDate = reader.readLong();
            Type type = Type.forCode(reader.readByte());
            String id = reader.readStringUsingByteCapacity();
            String from = reader.readStringUsingByteCapacity();
            String to = reader.readStringUsingByteCapacity();
            byte[] content = reader.readByteArrayUsingIntCapacity();

            // Message pulses split by id. Broadcast ids become a BroadcastPulse, built without the
            // destination read above, and other ids become a ChatPulse.
            if (type == Type.MESSAGE) {
                if (PulseLab.isBroadcastPulse(id))
                    return BroadcastPulse.Builder.newBuilder()
                            .setBroadcastId(id).setCreationDate(creationDate)
                            .setSourceAddress(from).buildMessage(content);
                else
                return ChatPulse.Builder.newBuilder()
                        .setCreationDate(creationDate).setDestinationAddress(to)
                        .setPulseId(id).setSourceAddress(from)
                        .buildMessage(content);
            } else {
                // Every other type keeps all six fields, including the type just decoded.
                return DefaultPulse.Builder.newBuilder()
                        .setContent(content).setCreationDate(creationDate)
                        .setDestinationAddress(to).setPulseId(id)
                        .setSourceAddress(from).setType(type)
                        .build();
            }
        }

    }

}
