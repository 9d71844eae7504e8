/*
 * Carries one expense line as five String values, set through the full constructor or through the
 * setters after the no-argument constructor; no value is validated or converted.
 */
package ModelClass;

public class ExpensesItemModel {
    String exp_id_trans,exp_trans_id,exp_item,exp_amount,exp_created_at;

    /**
     * Arguments are taken by position in the same order as the field declaration, and all are
     * String, so a swapped pair compiles and is stored unnoticed.
     */
    public ExpensesItemModel(String exp_id_trans, String exp_trans_id, String exp_item, String exp_amount, String exp_created_at) {
        this.exp_id_trans = exp_id_trans;
        this.exp_trans_id = exp_trans_id;
        this.exp_item = exp_item;
        this.exp_amount = exp_amount;
        this.exp_created_at = exp_created_at;
    }

    public ExpensesItemModel() {
    }

    public String getExp_id_trans() {
        return exp_id_trans;
    }

    public void setExp_id_trans(String exp_id_trans) {
        this.exp_id_trans = exp_id_trans;
    }

    public String getExp_trans_id() {
        return exp_trans_id;
    }

    public void setExp_trans_id(String exp_trans_id) {
        this.exp_trans_id = exp_trans_id;
    }

    public String getExp_item() {
        return exp_item;
    }

    public void setExp_item(String exp_item) {
        this.exp_item = exp_item;
    }

    /**
     * The amount comes back as the exact text stored, or null if it was never set.
     */
    public String getExp_amount() {
        return exp_amount;
    }

    public void setExp_amount(String exp_amount) {
        this.exp_amount = exp_amount;
    }

    public String getExp_created_at() {
        return exp_created_at;
    }

    public void setExp_created_at(String exp_created_at) {
        this.exp_created_at = exp_created_at;
    }
}
