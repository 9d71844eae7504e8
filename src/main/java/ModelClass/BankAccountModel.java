package ModelClass;

/**
 * Plain holder for one bank account row. Note the field name update_at, which holds the
 * bank_account_updated_at column.
 */
public class BankAccountModel {
    String id, name, balance, update_at;

    /**
     * Arguments are assigned purely by position.
     */
    public BankAccountModel(String id, String name, String balance, String update_at) {
        this.id = id;
        this.name = name;
        this.balance = balance;
        this.update_at = update_at;
    }

    /**
     * Leaves every field null until the matching setter is called, so any getter may return null.
     */
    public BankAccountModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }
}
