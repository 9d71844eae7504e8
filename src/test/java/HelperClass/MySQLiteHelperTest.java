/*
 * Robolectric unit tests that drive MySQLiteHelper directly against the local database, with a new
 * helper built before each test. They check that offline login needs both the right password and
 * the right status. They check that stock and balance lookups work by local id and, once recorded,
 * by server id. Two sales of one product must give one stock row each. Reversing one sale's
 * quantity must shift only that product's later stock history. deleteOlderData must remove
 * transactions older than forty days.
 */
package HelperClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import ModelClass.ItemModel;
import ModelClass.UserModel;

/** The local database rules that the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {
    private MySQLiteHelper db;

    @Before
    public void setUp() {
        // Each test builds its own helper on the application Robolectric provides for that run.
        db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Adds user 7 with the given mobile, password and status. The status is the ninth constructor
     * value; the login test expects "0" to be accepted and "1" refused.
     */
    private void addUser(String mobile, String password, String status) {
        db.addUserList(new UserModel("7", "Rahim", "Rahim", mobile, password, "admin", "3", "0",
                status, "0", "0", "", "", "2026-01-01 10:00:00", "2026-01-01 10:00:00"));
    }

    @Test
    public void offlineLoginAcceptsOnlyAnActiveUserWithHisPassword() {
        addUser("01711000000", "secret", "0");
        addUser("01811000000", "secret", "1");
        assertTrue(db.offlineLogin("01711000000", "secret"));
        assertFalse(db.offlineLogin("01711000000", "wrong"));
        // Right password but status "1": refused, so offline login checks status as well as
        // password.
        assertFalse(db.offlineLogin("01811000000", "secret"));
    }

    @Test
    public void productStockIsFoundByLocalIdThenByServerId() {
        db.addProduct("Rice", "1", "Food", "Brand", "Grain", "50", "60", "kg", "12", "12", "",
                "Rahim", "Rahim", "2026-01-01 10:00:00");
        // The product is stored with stock "12". With server id "0", the lookup finds it by the
        // local id "1".
        assertEquals(12.0, db.fetchProductStock("1", "0"), 0.0);
        db.updateProductStock("1", "0", "9");
        assertEquals(9.0, db.fetchProductStock("1", "0"), 0.0);
        db.updateProductId("1", "501");
        // After server id 501 is recorded, the pair ("1", "501") still finds the row. The pair
        // ("1", "999") matches nothing and yields 0.0, not an error.
        assertEquals(9.0, db.fetchProductStock("1", "501"), 0.0);
        assertEquals(0.0, db.fetchProductStock("1", "999"), 0.0);
    }

    @Test
    public void partyBalanceFollowsItsLocalThenServerId() {
        int id = db.addCSL("Customer", "Karim", "Dhaka", "01911000000", "0", "100", "100", "0",
                "Rahim", "Rahim", "2026-01-01 10:00:00");
        db.updateCSLBalance(String.valueOf(id), "0", "250");
        assertEquals("250", db.fetchCSLBalance(String.valueOf(id), "0"));
        db.updateCslId(String.valueOf(id), "77", "5");
        db.updateCSLBalance(String.valueOf(id), "77", "300");
        assertEquals("300", db.fetchCSLBalance(String.valueOf(id), "77"));
        // An unknown id pair returns the string "0", not null.
        assertEquals("0", db.fetchCSLBalance("0", "78"));
    }

    @Test
    public void unsyncedStockRowsJoinOnlyTheirOwnTransaction() {
        for (String time : new String[]{"2026-01-01 10:00:00", "2026-01-01 11:00:00"}) {
            ItemModel item = new ItemModel("1", "501", "1", "Rice", "Food", "Brand", "Grain", "2", "0", "kg", "50", "120", "8");
            item.setItem_rate("60");
            db.addSSPPR("Sales", Collections.singletonList(item), "7", "Rahim", "Rahim", "0", "1", "0", "0", "Karim",
                    "", "", "0", "0", "120", "0", "0", "0", "0", "120", "120", "Cash", "0", "", "0", "0", "", "", "0", time);
        }
        // Two unsynced sales of the same product, at 10:00 and 11:00 on one day. Each stock row
        // must join only its own transaction, so both the statement and the ledger give exactly
        // two rows.
        assertEquals(2, db.fetchProductStatement("", "", "", "'Sales'", "2026-01-01", "2026-01-01").size());
        assertEquals(2, db.fetchProductStockLedger("501").size());
    }

    @Test
    public void aStockChangeMovesOnlyTheSameProductsLaterHistory() {
        ItemModel rice = new ItemModel("1", "501", "1", "Rice", "Food", "Brand", "Grain", "2", "0", "kg", "50", "120", "8");
        ItemModel salt = new ItemModel("2", "502", "2", "Salt", "Food", "Brand", "Spice", "1", "0", "kg", "20", "25", "30");
        rice.setItem_rate("60");
        salt.setItem_rate("25");
        db.addSSPPR("Sales", Collections.singletonList(rice), "7", "Rahim", "Rahim", "0", "1", "0", "0", "Karim",
                "", "", "0", "0", "120", "0", "0", "0", "0", "120", "120", "Cash", "0", "", "0", "0", "", "", "0", "2026-01-01 10:00:00");
        db.addSSPPR("Sales", java.util.Arrays.asList(rice, salt), "7", "Rahim", "Rahim", "0", "1", "0", "0", "Karim",
                "", "", "0", "0", "145", "0", "0", "0", "0", "145", "145", "Cash", "0", "", "0", "0", "", "", "0", "2026-01-01 11:00:00");
        db.updateProductLedger("Sales", "1", "0", "1", "501", 2); // the first sale's 2 Rice go back
        // Reads the stock history of the later sale, transaction 2, in product order, so Rice
        // comes first. Rice is expected at 10 once the two units come back; Salt, which shared
        // that sale, must stay at 30.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT psh_product_new_stock FROM tbl_product_stock_history"
                + " WHERE psh_id_trans = 2 ORDER BY psh_product_id", null);
        assertTrue(c.moveToFirst());
        assertEquals(10.0, c.getDouble(0), 0.0);
        assertTrue(c.moveToNext());
        assertEquals(30.0, c.getDouble(0), 0.0);
        c.close();
    }

    private void addPaymentAt(String time) {
        db.addPayment("Receive", "7", "Rahim", "Rahim", "0", "1", "0", "0", "Karim", "", "", "100",
                "50", "50", "0", "0", "50", "Cash", "0", "", "0", "0", "", "", "0", time);
    }

    @Test
    public void deleteOlderDataKeepsTheLastFortyDaysOfTransactions() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long day = 24L * 60 * 60 * 1000;
        // One payment fifty days old and one two days old, both formatted in local time. Only the
        // second lies inside the forty-day window, so exactly one transaction row must remain.
        addPaymentAt(f.format(new Date(System.currentTimeMillis() - 50 * day)));
        addPaymentAt(f.format(new Date(System.currentTimeMillis() - 2 * day)));
        db.deleteOlderData();
        Cursor c = db.getReadableDatabase().rawQuery("SELECT trans_date_time FROM tbl_transaction", null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
