/*
 * Carries one history entry as ten strings: user_name and user_name_bn, a type, trxId, an amount,
 * a balance and three message fields. Public callers can only read the values through getters once
 * the constructor has set them.
 */
package ModelClass;

public class RechargeHistoryModel {
    String user_name,user_name_bn, type, trxId, amount, balance, msg_to, msg_address, msg_body, created_at;

    /**
     * The ten String parameters are positional, so swapping amount and balance compiles and stores
     * each in the other's field. Classes in the same package can still change the fields directly,
     * because the fields carry no access modifier.
     */
    public RechargeHistoryModel(String user_name, String user_name_bn, String type, String trxId, String amount, String balance, String msg_to, String msg_address, String msg_body, String created_at) {
        this.user_name = user_name;
        this.user_name_bn = user_name_bn;
        this.type = type;
        this.trxId = trxId;
        this.amount = amount;
        this.balance = balance;
        this.msg_to = msg_to;
        this.msg_address = msg_address;
        this.msg_body = msg_body;
        this.created_at = created_at;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_name_bn() {
        return user_name_bn;
    }

    public String getType() {
        return type;
    }

    public String getTrxId() {
        return trxId;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getMsg_to() {
        return msg_to;
    }

    public String getMsg_address() {
        return msg_address;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public String getCreated_at() {
        return created_at;
    }
}
