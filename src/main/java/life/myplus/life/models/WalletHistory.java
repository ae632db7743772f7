/*
 * A bean mapped from a History entry through its no-argument constructor and accessors.
 */
package life.myplus.life.models;

/**
 * One transaction under Wallet/<walletId>/History; status is "Funded", "Send" or "Received".
 */
public class WalletHistory {

    /**
     * An int, so only whole amounts can be stored.
     */
    private int amount;
    private String status;
    /**
     * A String, so any ordering by this field is textual rather than numeric.
     */
    private String timestamp;
    private String name;

    public WalletHistory() {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
