/*
 * Base for list rows; getType returns one of the three TYPE constants.
 */
package HelperClass;

public abstract class ListItem {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_GENERAL = 1;
    public static final int TYPE_ID = 2;

    public abstract int getType();
}
