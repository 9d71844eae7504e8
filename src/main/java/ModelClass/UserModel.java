/*
 * Holds one user record as fifteen package-private String fields, each with a getter and a setter
 * that store and return the value as given. The full constructor assigns its parameters in field
 * declaration order. The no-arg constructor leaves every field null, for callers to fill through
 * setters or, within the ModelClass package, through the fields directly. No method parses, checks
 * or links the fields, so values such as the balance or the timestamps are plain text for callers
 * to interpret.
 */
package ModelClass;

public class UserModel {
    String user_id;
    String user_name;
    String user_name_bn;
    String user_mobile;
    String user_password;
    String user_type;
    String user_agent_id;
    /**
     * The balance is text, so a caller doing arithmetic must parse it and handle null or
     * non-numeric values itself.
     */
    String user_balance;
    String user_status;
    String user_permissions;
    String user_printer;
    String user_entry_by;
    String user_entry_by_bn;
    String user_created_at;
    String user_updated_at;

    /**
     * All parameters are Strings and map to fields by position. Swapping two arguments, for
     * example user_created_at and user_updated_at, therefore compiles and stores each value in the
     * other's field.
     */
    public UserModel(String user_id, String user_name, String user_name_bn, String user_mobile, String user_password, String user_type, String user_agent_id, String user_balance, String user_status, String user_permissions, String user_printer, String user_entry_by, String user_entry_by_bn, String user_created_at, String user_updated_at) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_name_bn = user_name_bn;
        this.user_mobile = user_mobile;
        this.user_password = user_password;
        this.user_type = user_type;
        this.user_agent_id = user_agent_id;
        this.user_balance = user_balance;
        this.user_status = user_status;
        this.user_permissions = user_permissions;
        this.user_printer = user_printer;
        this.user_entry_by = user_entry_by;
        this.user_entry_by_bn = user_entry_by_bn;
        this.user_created_at = user_created_at;
        this.user_updated_at = user_updated_at;
    }

    /**
     * Every field starts null, so a getter called before the matching setter returns null.
     */
    public UserModel() {
    }

    public String getUser_printer() {
        return user_printer;
    }

    public void setUser_printer(String user_printer) {
        this.user_printer = user_printer;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_name_bn(String user_name_bn) {
        this.user_name_bn = user_name_bn;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setUser_agent_id(String user_agent_id) {
        this.user_agent_id = user_agent_id;
    }

    public void setUser_balance(String user_balance) {
        this.user_balance = user_balance;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public void setUser_permissions(String user_permissions) {
        this.user_permissions = user_permissions;
    }

    public void setUser_entry_by(String user_entry_by) {
        this.user_entry_by = user_entry_by;
    }

    public void setUser_entry_by_bn(String user_entry_by_bn) {
        this.user_entry_by_bn = user_entry_by_bn;
    }

    public void setUser_created_at(String user_created_at) {
        this.user_created_at = user_created_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_name_bn() {
        return user_name_bn;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getUser_password() {
        return user_password;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUser_agent_id() {
        return user_agent_id;
    }

    public String getUser_balance() {
        return user_balance;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getUser_permissions() {
        return user_permissions;
    }

    public String getUser_entry_by() {
        return user_entry_by;
    }

    public String getUser_entry_by_bn() {
        return user_entry_by_bn;
    }

    public String getUser_created_at() {
        return user_created_at;
    }

    public String getUser_updated_at() {
        return user_updated_at;
    }

    /**
     * No other setter refreshes user_updated_at, so changing any other field leaves this timestamp
     * unchanged until this setter is called.
     */
    public void setUser_updated_at(String user_updated_at) {
        this.user_updated_at = user_updated_at;
    }
}
