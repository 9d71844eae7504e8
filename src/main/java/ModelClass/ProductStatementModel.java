/*
 * Filled only through setters, since the sole constructor takes no arguments; each getter returns
 * the value last set, or null before any set.
 */
package ModelClass;

/**
 * One product's totals for a statement: quantity in, quantity out and stock, all as Strings.
 */
public class ProductStatementModel {
    /**
     * stock is stored as given and never derived from in and out here.
     */
    String id, name, in, out, stock;

    public ProductStatementModel() {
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

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
