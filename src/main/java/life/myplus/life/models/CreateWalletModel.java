package life.myplus.life.models;

/**
 * A wallet as stored at Wallet/<walletId>; the node also holds a History child, which is not mapped.
 */
public class CreateWalletModel {

    private String uuid;
    private int balance;
    private String timestamp;
    private String name;

    public CreateWalletModel() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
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
