package HelperClass;

import java.util.Date;

/**
 * A list row of the date kind: the header shown above the rows of one day. The date stays null
 * until setDate is called.
 */
public class DateItem extends ListItem {
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Always reports TYPE_DATE, which lets a consumer tell this row apart from the other row
     * kinds.
     */
    @Override
    public int getType() {
        return TYPE_DATE;
    }
}
