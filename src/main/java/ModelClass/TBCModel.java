/*
 * Stores five strings: two separately held identifiers (id_tbc and tbc_id), plus a name, a type
 * and an update time. An instance comes either fully filled from the five-argument constructor, or
 * empty from the no-argument one, with every field null until its setter runs.
 */
package ModelClass;

public class TBCModel {
    String id_tbc, tbc_id, tbc_name, tbc_type, tbc_updated_at;

    public TBCModel(String id_tbc, String tbc_id, String tbc_name, String tbc_type, String tbc_updated_at) {
        this.id_tbc = id_tbc;
        this.tbc_id = tbc_id;
        this.tbc_name = tbc_name;
        this.tbc_type = tbc_type;
        this.tbc_updated_at = tbc_updated_at;
    }

    public TBCModel() {
    }

    public String getId_tbc() {
        return id_tbc;
    }

    public void setId_tbc(String id_tbc) {
        this.id_tbc = id_tbc;
    }

    public String getTbc_id() {
        return tbc_id;
    }

    public void setTbc_id(String tbc_id) {
        this.tbc_id = tbc_id;
    }

    public String getTbc_name() {
        return tbc_name;
    }

    public void setTbc_name(String tbc_name) {
        this.tbc_name = tbc_name;
    }

    public String getTbc_type() {
        return tbc_type;
    }

    public void setTbc_type(String tbc_type) {
        this.tbc_type = tbc_type;
    }

    public String getTbc_updated_at() {
        return tbc_updated_at;
    }

    /**
     * The update time is not refreshed when the other setters run. It changes only when this
     * setter or the constructor assigns it.
     */
    public void setTbc_updated_at(String tbc_updated_at) {
        this.tbc_updated_at = tbc_updated_at;
    }
}
