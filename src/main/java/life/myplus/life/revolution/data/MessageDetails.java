/*
 * Read-only view of one stored message: row id, pulse identity, addresses, timing, content, type
 * and delivery status.
 */
package life.myplus.life.revolution.data;

public interface MessageDetails {

  long getRowId();

  String getPulseId();

  long getCreationDate();

  long getReceiptTime();

  String getDestinationAddress();

  String getSourceAddress();

  byte[] getContent();

  int getMessageType();

  int getDeliveryStatus();
}
