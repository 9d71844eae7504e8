/*
 * Records one transfer between a sender and a receiver as ten String values: an id, three values
 * for each side, an amount and two timestamps. Values enter through the full constructor or the
 * setters and come back unchanged through the getters, with no parsing of the amount or the times.
 */
package ModelClass;

public class FundTransferModel {
    /**
     * Package-access fields let classes in ModelClass bypass the setters; send_time and
     * receive_time are independent, so nothing here requires a receive time or orders it after the
     * send time.
     */
    String id,sender_id,sender,sender_bn,receiver_id,receiver,receiver_bn,amount,send_time,receive_time;

    /**
     * The positional order puts the sender triple before the receiver triple; since every
     * parameter is String, passing them the other way round compiles and swaps the two sides.
     */
    public FundTransferModel(String id, String sender_id, String sender, String sender_bn, String receiver_id, String receiver, String receiver_bn, String amount, String send_time, String receive_time) {
        this.id = id;
        this.sender_id = sender_id;
        this.sender = sender;
        this.sender_bn = sender_bn;
        this.receiver_id = receiver_id;
        this.receiver = receiver;
        this.receiver_bn = receiver_bn;
        this.amount = amount;
        this.send_time = send_time;
        this.receive_time = receive_time;
    }

    public FundTransferModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSender_bn(String sender_bn) {
        this.sender_bn = sender_bn;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiver_bn(String receiver_bn) {
        this.receiver_bn = receiver_bn;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }

    public String getId() {
        return id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender() {
        return sender;
    }

    public String getSender_bn() {
        return sender_bn;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiver_bn() {
        return receiver_bn;
    }

    public String getAmount() {
        return amount;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getReceive_time() {
        return receive_time;
    }
}
