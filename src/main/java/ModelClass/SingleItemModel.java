package ModelClass;

/**
 * A generic triple of Strings. The field names do not always match the contents: callers store a
 * Bangla name or a date in balance, and an English name in id.
 */
public class SingleItemModel {
    String id, name, balance;

    /**
     * Arguments are assigned purely by position.
     */
    public SingleItemModel(String id, String name, String balance) {
        this.id = id;
        this.name = name;
        this.balance = balance;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }
}
