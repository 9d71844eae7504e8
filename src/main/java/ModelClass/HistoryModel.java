/*
 * Holds one history entry: the actor fields history_by, history_by_bn and history_by_id, a type, a
 * status, a deleted item id, a creation time, and two parallel banks of ten generic slots,
 * old_col_1 to old_col_10 and new_col_1 to new_col_10. The slots carry no fixed meaning here;
 * whatever writes an entry decides which value goes in which slot, so the same slot number can
 * hold different data for different entries. All twenty-eight values are Strings stored exactly as
 * given.
 */
package ModelClass;

public class HistoryModel {
    /**
     * Package-level access lets other classes in ModelClass read or write these fields directly;
     * any field left unassigned is null, which is also how an unused slot appears to readers.
     */
    String history_id,history_type,history_by,history_by_bn,history_by_id,history_status,history_deleted_item_id,
            history_old_col_1,
            history_old_col_2,
            history_old_col_3,
            history_old_col_4,
            history_old_col_5,
            history_old_col_6,
            history_old_col_7,
            history_old_col_8,
            history_old_col_9,
            history_old_col_10,
            history_new_col_1,
            history_new_col_2,
            history_new_col_3,
            history_new_col_4,
            history_new_col_5,
            history_new_col_6,
            history_new_col_7,
            history_new_col_8,
            history_new_col_9,
            history_new_col_10,
            history_created_at;

    /**
     * Takes all twenty-eight values by position: the seven header values, then old slots 1 to 10,
     * then new slots 1 to 10, then history_created_at last. Because every parameter is String, an
     * argument placed one position off, such as the first new value put where old_col_10 belongs,
     * still compiles and moves values between the old and new banks.
     */
    public HistoryModel(String history_id, String history_type, String history_by, String history_by_bn, String history_by_id, String history_status, String history_deleted_item_id, String history_old_col_1, String history_old_col_2, String history_old_col_3, String history_old_col_4, String history_old_col_5, String history_old_col_6, String history_old_col_7, String history_old_col_8, String history_old_col_9, String history_old_col_10, String history_new_col_1, String history_new_col_2, String history_new_col_3, String history_new_col_4, String history_new_col_5, String history_new_col_6, String history_new_col_7, String history_new_col_8, String history_new_col_9, String history_new_col_10, String history_created_at) {
        this.history_id = history_id;
        this.history_type = history_type;
        this.history_by = history_by;
        this.history_by_bn = history_by_bn;
        this.history_by_id = history_by_id;
        this.history_status = history_status;
        this.history_deleted_item_id = history_deleted_item_id;
        // Old slots are filled from parameters 8 to 17, in slot order.
        this.history_old_col_1 = history_old_col_1;
        this.history_old_col_2 = history_old_col_2;
        this.history_old_col_3 = history_old_col_3;
        this.history_old_col_4 = history_old_col_4;
        this.history_old_col_5 = history_old_col_5;
        this.history_old_col_6 = history_old_col_6;
        this.history_old_col_7 = history_old_col_7;
        this.history_old_col_8 = history_old_col_8;
        this.history_old_col_9 = history_old_col_9;
        this.history_old_col_10 = history_old_col_10;
        // New slots are filled from parameters 18 to 27; slot n here pairs with old slot n only by
        // number, and the class does not check that both are set.
        this.history_new_col_1 = history_new_col_1;
        this.history_new_col_2 = history_new_col_2;
        this.history_new_col_3 = history_new_col_3;
        this.history_new_col_4 = history_new_col_4;
        this.history_new_col_5 = history_new_col_5;
        this.history_new_col_6 = history_new_col_6;
        this.history_new_col_7 = history_new_col_7;
        this.history_new_col_8 = history_new_col_8;
        this.history_new_col_9 = history_new_col_9;
        this.history_new_col_10 = history_new_col_10;
        this.history_created_at = history_created_at;
    }

    /**
     * Creates an entry with all fields null, for callers that set only the slots they use.
     */
    public HistoryModel() {
    }

    public String getHistory_id() {
        return history_id;
    }

    public void setHistory_id(String history_id) {
        this.history_id = history_id;
    }

    /**
     * The type is free text; this class neither restricts its values nor ties it to which slots
     * are filled.
     */
    public String getHistory_type() {
        return history_type;
    }

    public void setHistory_type(String history_type) {
        this.history_type = history_type;
    }

    public String getHistory_by() {
        return history_by;
    }

    public void setHistory_by(String history_by) {
        this.history_by = history_by;
    }

    public String getHistory_by_bn() {
        return history_by_bn;
    }

    public void setHistory_by_bn(String history_by_bn) {
        this.history_by_bn = history_by_bn;
    }

    public String getHistory_by_id() {
        return history_by_id;
    }

    public void setHistory_by_id(String history_by_id) {
        this.history_by_id = history_by_id;
    }

    public String getHistory_status() {
        return history_status;
    }

    public void setHistory_status(String history_status) {
        this.history_status = history_status;
    }

    /**
     * Returns the deleted item id as stored, which is null when it was never set, for instance on
     * an entry built with the no-argument constructor and no call to setHistory_deleted_item_id.
     */
    public String getHistory_deleted_item_id() {
        return history_deleted_item_id;
    }

    public void setHistory_deleted_item_id(String history_deleted_item_id) {
        this.history_deleted_item_id = history_deleted_item_id;
    }

    /**
     * Each old-bank getter and setter from here to old slot 10 touches only its own field; nothing
     * keeps the old and new slots in step.
     */
    public String getHistory_old_col_1() {
        return history_old_col_1;
    }

    public void setHistory_old_col_1(String history_old_col_1) {
        this.history_old_col_1 = history_old_col_1;
    }

    public String getHistory_old_col_2() {
        return history_old_col_2;
    }

    public void setHistory_old_col_2(String history_old_col_2) {
        this.history_old_col_2 = history_old_col_2;
    }

    public String getHistory_old_col_3() {
        return history_old_col_3;
    }

    public void setHistory_old_col_3(String history_old_col_3) {
        this.history_old_col_3 = history_old_col_3;
    }

    public String getHistory_old_col_4() {
        return history_old_col_4;
    }

    public void setHistory_old_col_4(String history_old_col_4) {
        this.history_old_col_4 = history_old_col_4;
    }

    public String getHistory_old_col_5() {
        return history_old_col_5;
    }

    public void setHistory_old_col_5(String history_old_col_5) {
        this.history_old_col_5 = history_old_col_5;
    }

    public String getHistory_old_col_6() {
        return history_old_col_6;
    }

    public void setHistory_old_col_6(String history_old_col_6) {
        this.history_old_col_6 = history_old_col_6;
    }

    public String getHistory_old_col_7() {
        return history_old_col_7;
    }

    public void setHistory_old_col_7(String history_old_col_7) {
        this.history_old_col_7 = history_old_col_7;
    }

    public String getHistory_old_col_8() {
        return history_old_col_8;
    }

    public void setHistory_old_col_8(String history_old_col_8) {
        this.history_old_col_8 = history_old_col_8;
    }

    public String getHistory_old_col_9() {
        return history_old_col_9;
    }

    public void setHistory_old_col_9(String history_old_col_9) {
        this.history_old_col_9 = history_old_col_9;
    }

    public String getHistory_old_col_10() {
        return history_old_col_10;
    }

    public void setHistory_old_col_10(String history_old_col_10) {
        this.history_old_col_10 = history_old_col_10;
    }

    /**
     * Comparing old_col_n with new_col_n is meaningful only if whatever built the entry put
     * related values under the same number n.
     */
    public String getHistory_new_col_1() {
        return history_new_col_1;
    }

    public void setHistory_new_col_1(String history_new_col_1) {
        this.history_new_col_1 = history_new_col_1;
    }

    public String getHistory_new_col_2() {
        return history_new_col_2;
    }

    public void setHistory_new_col_2(String history_new_col_2) {
        this.history_new_col_2 = history_new_col_2;
    }

    public String getHistory_new_col_3() {
        return history_new_col_3;
    }

    public void setHistory_new_col_3(String history_new_col_3) {
        this.history_new_col_3 = history_new_col_3;
    }

    public String getHistory_new_col_4() {
        return history_new_col_4;
    }

    public void setHistory_new_col_4(String history_new_col_4) {
        this.history_new_col_4 = history_new_col_4;
    }

    public String getHistory_new_col_5() {
        return history_new_col_5;
    }

    public void setHistory_new_col_5(String history_new_col_5) {
        this.history_new_col_5 = history_new_col_5;
    }

    public String getHistory_new_col_6() {
        return history_new_col_6;
    }

    public void setHistory_new_col_6(String history_new_col_6) {
        this.history_new_col_6 = history_new_col_6;
    }

    public String getHistory_new_col_7() {
        return history_new_col_7;
    }

    public void setHistory_new_col_7(String history_new_col_7) {
        this.history_new_col_7 = history_new_col_7;
    }

    public String getHistory_new_col_8() {
        return history_new_col_8;
    }

    public void setHistory_new_col_8(String history_new_col_8) {
        this.history_new_col_8 = history_new_col_8;
    }

    public String getHistory_new_col_9() {
        return history_new_col_9;
    }

    public void setHistory_new_col_9(String history_new_col_9) {
        this.history_new_col_9 = history_new_col_9;
    }

    public String getHistory_new_col_10() {
        return history_new_col_10;
    }

    public void setHistory_new_col_10(String history_new_col_10) {
        this.history_new_col_10 = history_new_col_10;
    }

    /**
     * The creation time is kept as text; sorting entries by it compares characters, which matches
     * time order only if every stored value uses the same fixed-width format.
     */
    public String getHistory_created_at() {
        return history_created_at;
    }

    public void setHistory_created_at(String history_created_at) {
        this.history_created_at = history_created_at;
    }
}
