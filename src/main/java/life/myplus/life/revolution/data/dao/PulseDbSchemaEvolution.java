/*
 * Holds the table and column names of the pulse database as string constants, one nested interface
 * per schema version. Each version interface extends the one before it, so PulseDbSchema, which
 * extends Version6, reaches every table from Version3 onward through a single name. A later
 * version can hide an earlier nested interface: Version5.OutboundBroadcasts extends Version4's and
 * adds a column. PulseHelper puts these constants straight into its SQL. Each NAME is also a
 * column of the meta_data table that holds that table's DESCRIPTION, and NAME plus "_lastid" names
 * that table's counter column.
 */
package life.myplus.life.revolution.data.dao;

public interface PulseDbSchemaEvolution {

	/**
	 * Adds only the feedback table; everything older is inherited through Version5.
	 */
	interface Version6 extends Version5 {
        interface Feedback {
            /**
             * Also used by PulseHelper as a meta_data column name, and with the "_lastid" suffix
             * as the name of the feedback counter column.
             */
            String NAME = "feedback";
            /**
             * Its length sets the width of the matching meta_data char column. It is placed inside
             * single quotes as that column's SQL default, so it must not contain a single quote.
             */
            String DESCRIPTION = "Feedback from user";

            interface Cols {
                String CONTENT = "content";
                String TIMESTAMP = "timestamp";
                /**
                 * Stored as char(1), defaulting to 'N' when the table is created.
                 */
                String SUBMITTED = "submitted";
            }
        }
    }

	interface Version5 extends Version4 {
        /**
         * Hides Version4.OutboundBroadcasts, so PulseDbSchema.OutboundBroadcasts.Cols resolves
         * here and offers the Version4 columns plus route_count.
         */
        interface OutboundBroadcasts extends Version4.OutboundBroadcasts {
            interface Cols extends Version4.OutboundBroadcasts.Cols {
                /**
                 * Integer defaulting to 0. When an existing database is upgraded, rows with a
                 * non-null last_route_time are set to 1.
                 */
                String NUMBER_OF_TIMES_ROUTED = "route_count";
            }
        }
    }

	/**
	 * Adds the broadcast tables. All of them hang off all_broadcasts, whose row_id the other four
	 * reference through their row_id_fk columns.
	 */
	interface Version4 extends Version3 {

        /**
         * Its hashtag column is the primary key with nocase collation, so "#Tag" and "#tag" cannot
         * both be stored.
         */
        interface LeadHashtags {
            String NAME = "lead_hashtags";
            String DESCRIPTION = "The hashtag that represents other hashtags that are the same when case sensitivity is disrespected";

            interface Cols {
                /**
                 * As in the inbound and outbound broadcast tables, this column references
                 * all_broadcasts.row_id.
                 */
                String FOREIGN_ORDINAL = "row_id_fk";
                String HASHTAG = "hashtag";
            }
        }

        /**
         * Keyed by Bluetooth address, one row per sender; inbound_broadcasts.src_addr is declared
         * as a foreign key to it.
         */
        interface BroadcastUsersProfile {
            String NAME = "broadcast_users_profile";
            String DESCRIPTION = "Profile of users from which we have received one or more broadcasts";

            interface Cols {
                /**
                 * Unique reference to all_broadcasts.row_id, so each profile row is tied to
                 * exactly one broadcast row.
                 */
                String FOREIGN_ORDINAL = "row_id_fk";
                /**
                 * Stored as char(17), the length of a colon-separated six-byte address such as
                 * "00:11:22:33:44:55".
                 */
                String BLUETOOTH_ADDRESS = "bt_addr";
                String USERNAME = "username";
                String PHONE = "phone";
                String PROFESSION = "profession";
                String PROFILE_PICTURE = "profile_picture";
                String LOCATION = "location";
            }
        }

        /**
         * Only the routing details of sent broadcasts live here; the content itself is in
         * all_broadcasts.
         */
        interface OutboundBroadcasts {
            String NAME = "outbound_broadcasts";
            String DESCRIPTION = "This table contains all broadcasts created from this device";

            interface Cols {
                String FOREIGN_ORDINAL = "row_id_fk";
                /**
                 * Unique and declared as a foreign key to all_broadcasts.broadcast_id.
                 */
                String BROADCAST_ID_FK = "broadcast_id_fk";
                /**
                 * Nullable. The upgrade that adds route_count treats a non-null value as "routed
                 * at least once".
                 */
                String LAST_ROUTE_TIME = "last_route_time";
            }
        }

        /**
         * Receipt details of broadcasts from other devices; the content itself is in
         * all_broadcasts.
         */
        interface InboundBroadcasts {
            String NAME = "inbound_broadcasts";
            String DESCRIPTION = "This table contains all pulses broadcasted by other users and that are now available on this device";

            interface Cols {
                String FOREIGN_ORDINAL = "row_id_fk";
                String BROADCAST_ID_FK = "broadcast_id_fk";
                /**
                 * Declared as a foreign key to broadcast_users_profile.bt_addr, so the sender's
                 * profile row is the parent of this row.
                 */
                String SOURCE_ADDRESS = "src_addr";
                String RECEIPT_TIME = "receipt_time";
                String ADVERTISER = "advertiser";
            }
        }

        /**
         * Central broadcast table. broadcast_id is the primary key, and row_id is a separate
         * unique ordinal that the other broadcast tables reference.
         */
        interface AllBroadcasts {
            String NAME = "all_broadcasts";
            String DESCRIPTION = "This table contains all broadcasts (both sent and received) that are available on this device";
            /**
             * Hides the inherited Version3.ORDINAL inside this interface; both hold "row_id", so
             * either gives the same column.
             */
            String ORDINAL = "row_id";

            interface Cols {
                String BROADCAST_ID = "broadcast_id";
                /**
                 * Declared not null with nocase collation, so comparisons on it ignore case.
                 */
                String HASHTAG = "hashtag";
                String TEXT_FRAGMENT = "text_fragment";
                /**
                 * Declared as blob(204800), a smaller bound than the 1048576 used for pulse
                 * content.
                 */
                String IMAGE_FRAGMENT = "image_fragment";
                String DATE_CREATED = "date_created";
            }
        }
    }

	/**
	 * Base layer: the pulse tables, friends and the meta_data bookkeeping table. Every table
	 * PulseHelper creates from these names has a row_id column declared bigint not null unique.
	 */
	interface Version3 {
        /** All pulses are assigned IDs and sorted on this column */
        String ORDINAL = "row_id";
        /** Type of the pulse - either T or I for {@link #TEXT_MESSAGE} or {@link #IMAGE_MESSAGE}, respectively. The default is {@link #TEXT_MESSAGE} */
        String TEXT_MESSAGE = "T", IMAGE_MESSAGE = "I";

        /**
         * Holds one row. For each table it has a char column named after the table that stores its
         * DESCRIPTION, and a bigint column named NAME + LAST_ORDINAL.
         */
        interface MetaData {
            String NAME = "meta_data";
            /**
             * Suffix appended directly to a table name, e.g. "out_pulses" + "_lastid" gives the
             * counter column "out_pulses_lastid", which starts at 0.
             */
            String LAST_ORDINAL = "_lastid";
        }

        /**
         * Pulses held for forwarding. pulse_id is the primary key, the three addresses are
         * char(17) and content is a not-null blob(1048576).
         */
        interface UndeliveredRelayedPulses {
            String NAME = "undelivered_relayed_pulses";
            String DESCRIPTION = "Full packet values for the yet-to-be-delivered pulses that have been relayed through this device.";

            interface Cols {
                String PULSE_ID = "pulse_id";
                String SOURCE_ADDRESS = "src_addr";
                String DESTINATION_ADDRESS = "dest_addr";
                String CONTENT = "content";
                String DATE_CREATED = "date_created";
                String ADVERTISER = "advertiser";
                String RECEIPT_TIME = "receipt_time";
                String MESSAGE_TYPE = "msg_type";
            }
        }

        /**
         * Keeps only metadata, with no content column; pulse_id is the primary key.
         */
        interface DeliveredRelayedPulsesInfo {
            String NAME = "delivered_relayed_pulses_info";
            String DESCRIPTION = "Information about pulses that have been delivered. They may not all be pulses that were routed through this device.";

            interface Cols {
                String PULSE_ID = "pulse_id";
                String SOURCE_ADDRESS = "src_addr";
                String ADVERTISER = "advertiser";
                String DELIVERY_TIME = "delivery_time";
                String RECEIPT_TIME = "receipt_time";
            }
        }

        /**
         * Unlike the inbound tables it has no source-address column, because the source is this
         * device.
         */
        interface OutPulses {
            String NAME = "out_pulses";
            String DESCRIPTION = "Full packet values for all pulses created from this device.";

            interface Cols {
                String PULSE_ID = "pulse_id";
                String DESTINATION_ADDRESS = "dest_addr";
                String CONTENT = "content";
                String DATE_CREATED = "date_created";
                String MESSAGE_TYPE = "msg_type";
            }
        }

        /**
         * One row per sent pulse at most: pulse_id_fk is unique and declared as a foreign key to
         * out_pulses.pulse_id.
         */
        interface RoutingInfo {
            String NAME = "routing_info";
            String DESCRIPTION = "Routing information about the OutPulses table.";

            interface Cols {
                String PULSE_ID_FK = "pulse_id_fk";
                String FIRST_ROUTE_TIME = "first_route_time";
                String FIRST_PEER = "first_peer";
                String LAST_ROUTE_TIME = "last_route_time";
                String LAST_PEER = "last_peer";
            }
        }

        /**
         * Same one-row-per-sent-pulse shape as routing_info, keyed through a unique pulse_id_fk
         * referencing out_pulses.pulse_id.
         */
        interface DeliveryInfo {
            String NAME = "delivery_info";
            String DESCRIPTION = "Delivery information about the OutPulses table.";

            interface Cols {
                String PULSE_ID_FK = "pulse_id_fk";
                String ADVERTISER = "advertiser";
                String RECEIPT_TIME = "receipt_time";
                String DELIVERY_TIME = "delivery_time";
            }
        }

        /**
         * Has no primary key; the v1-to-v2 upgrade in PulseHelper finds rows by uuid.
         */
        interface Friends {
            String NAME = "friends";
            String DESCRIPTION = "Information about devices running +LiFE and that we have successfully added as friends.";

            interface Cols {
                String UUID = "uuid"; // UUID of device (not randomly generated by us but by wireless adapter)
                String BLUETOOTH_ADDRESS = "bt_addr";
                /**
                 * Nullable, unlike bt_addr.
                 */
                String MAC_ADDRESS = "mac_addr";
                String DATE_ADDED = "date_added";
                String PHONE = "phone";
                /**
                 * Nullable blob. The v1-to-v2 upgrade fills it by Base64-decoding each friend's
                 * tag.
                 */
                String IMAGE = "image";
                /**
                 * Inside Cols this NAME ("name") hides Friends.NAME ("friends"); use Friends.NAME
                 * for the table name.
                 */
                String NAME = "name";
                String PROFESSION = "profession";
            }
        }

        /**
         * Unlike the other pulse tables, content here is created without a not-null constraint.
         */
        interface InPulses {
            String NAME = "in_pulses";
            String DESCRIPTION = "Full packet values for all pulses that were destined for this device and were sent from a remote device to this device. They represent delivered pulses since they have already reached this device (i.e. the destination).";

            interface Cols {
                String PULSE_ID = "pulse_id";
                String SOURCE_ADDRESS = "src_addr";
                String CONTENT = "content";
                String DATE_CREATED = "date_created";
                String ADVERTISER = "advertiser";
                String RECEIPT_TIME = "receipt_time";
                String MESSAGE_TYPE = "msg_type";
            }
        }
    }
}
