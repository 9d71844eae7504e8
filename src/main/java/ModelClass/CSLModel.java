/*
 * Carries one row's sixteen values and has no logic of its own. A row is built in one step through
 * the positional constructor, or field by field through the empty constructor and the setters.
 * Each getter returns exactly the String last stored. Nothing is parsed, trimmed or checked, so a
 * numeric text such as a balance stays text until a caller converts it.
 */
package ModelClass;

/**
 * Plain holder for one customer, supplier or lender row of tbl_csl. Employees are packed into it
 * too by MySQLiteHelper, with the designation in address. Every value is kept as a String.
 */
public class CSLModel {
    /**
     * These fields are package-private rather than private, so classes in the ModelClass package
     * can read or change them without the accessors; each starts as null.
     */
    String id_csl, csl_id, type, code, name, address, mobile, discount, balance, initialBalance, sms, status, image, by, by_bn, updated_at;

    /**
     * Arguments are assigned purely by position, and all sixteen are Strings. Note the order: balance,
     * initialBalance, then discount, unlike the field and column order; swapping them still compiles
     * and silently stores the wrong values.
     */
    public CSLModel(String id_csl, String csl_id, String type, String code, String name, String address, String mobile, String balance, String initialBalance, String discount, String sms, String status, String image, String by, String by_bn, String updated_at) {
        // Each parameter goes to the field of the same name, whatever its position in the list.
        this.id_csl = id_csl;
        this.csl_id = csl_id;
        this.type = type;
        this.code = code;
        this.name = name;
        this.address = address;
        this.mobile = mobile;
        this.balance = balance;
        this.initialBalance = initialBalance;
        this.discount = discount;
        this.sms = sms;
        this.status = status;
        this.image = image;
        this.by = by;
        this.by_bn = by_bn;
        this.updated_at = updated_at;
    }

    /**
     * Leaves all sixteen fields null, so any getter called before its setter returns null.
     */
    public CSLModel() {
    }

    public String getId_csl() {
        return id_csl;
    }

    public void setId_csl(String id_csl) {
        this.id_csl = id_csl;
    }

    /**
     * csl_id and id_csl are separate fields: setting one never changes the other.
     */
    public String getCsl_id() {
        return csl_id;
    }

    public void setCsl_id(String csl_id) {
        this.csl_id = csl_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getInitialBalance() {
        return initialBalance;
    }

    /**
     * initialBalance is independent of balance; setBalance does not touch it, so keeping the two
     * consistent is the caller's job.
     */
    public void setInitialBalance(String initialBalance) {
        this.initialBalance = initialBalance;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getBy_bn() {
        return by_bn;
    }

    /**
     * by_bn is not derived from by; each must be set on its own.
     */
    public void setBy_bn(String by_bn) {
        this.by_bn = by_bn;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * updated_at is stored as given; no setter here refreshes it when another field changes.
     */
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
