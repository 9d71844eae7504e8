/*
 * Robolectric tests that drive the product, category and brand screens the way a user would, then
 * check three places for the result: the local SQLite rows through MySQLiteHelper, the backend
 * store through Backend.store(), and the views on screen. Each test sets up a paid shop under a
 * distinct mobile number and starts from the dashboard, which Shop.start launches. From there the
 * tests tap through to a screen, fill its dialogs and pick popup menu items. Syncing with the
 * backend is asynchronous, so the tests poll with Backend.waitFor until the offline lists are
 * empty. Only then do they read the server ids or the backend tables.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teldano.hishaab.Shop.confirm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import Fragment.MngCategory;
import Fragment.MngType;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import ModelClass.ProductModel;

/** Products and their catalogue through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    /** A paid shop's product list, reached from the start through the dashboard. */
    private static ProductActivity products(String mobile) throws Exception {
        // The shop is set up before Shop.start, so the dashboard that opens already belongs to it.
        // The started activity is then cast to MainActivity so its tile handlers can be called.
        Shop.paid(mobile, "secret");
        MainActivity main = (MainActivity) Shop.start();
        // The tile handler is called directly with a null View instead of clicking the tile.
        // Shop.next returns the screen that the handler started, and the caller's return type
        // decides its class.
        main.go_to_product(null);
        return Shop.next(main);
    }

    /** A paid shop's More screen, reached from the start through the dashboard. */
    private static MoreActivity more(String mobile) throws Exception {
        Shop.paid(mobile, "secret");
        MainActivity main = (MainActivity) Shop.start();
        // Here the "see more" text is clicked as a view, because the helper has no handler call to
        // use.
        main.findViewById(R.id.txt_see_more).performClick();
        return Shop.next(main);
    }

    /**
     * This assumes that the id names a TextInputLayout which wraps an EditText. Any other view
     * makes the cast or getEditText() fail.
     */
    private static void type(Dialog d, int id, String text) {
        ((TextInputLayout) d.findViewById(id)).getEditText().setText(text);
    }

    /** Fills the add dialog behind the FAB and saves it. */
    private static void add(ProductActivity a, String name, String type, String tp, String mrp, String stock) {
        a.findViewById(R.id.add_product).performClick();
        // The FAB click has just shown the add dialog, so it is the latest dialog that
        // ShadowDialog recorded.
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.edt_product_name, name);
        type(d, R.id.edt_product_type, type);
        type(d, R.id.edt_product_tp, tp);
        type(d, R.id.edt_product_mrp, mrp);
        type(d, R.id.edt_product_initial_stock, stock);
        // The save button reads all five fields as typed, so blank or odd values reach the app's
        // own validation.
        d.findViewById(R.id.txt_save_product).performClick();
    }

    /** Adds the products and waits until the backend has given each its id. */
    private static List<ProductModel> addSynced(ProductActivity a, String... nameTypeStock) throws Exception {
        // The arguments come in triples of name, type and stock, with tp fixed at 50 and mrp at
        // 60. For example, ("Rice","Grain","10","Oil","Liquid","5") adds two products. A count
        // that is not a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameTypeStock.length; i += 3)
            add(a, nameTypeStock[i], nameTypeStock[i + 1], "50", "60", nameTypeStock[i + 2]);
        MySQLiteHelper db = new MySQLiteHelper(a);
        // While any product is still in the "offline" list it has no server id. Reading the
        // "regular" list before this wait could return products whose ids are unset.
        Backend.waitFor(() -> db.fetchProductList("offline").isEmpty());
        return db.fetchProductList("regular");
    }

    private static View rowAt(RecyclerView list, int i) {
        return Shop.row(list, i).itemView;
    }

    private static View productRow(ProductActivity a, int i) {
        // The tests click and long-press the inner row_product_layout, not the holder's itemView.
        return rowAt(a.findViewById(R.id.recyclerview), i).findViewById(R.id.row_product_layout);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks the visible popup item with this title; false when there is none. */
    private static boolean choose(View row, String title) throws Exception {
        // The long press opens a PopupMenu, and ShadowPopupMenu keeps the latest one so its items
        // can be read.
        row.performLongClick();
        Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            // Hidden items are skipped. This lets a test prove that an action is not offered, as
            // with delete on a used product that has not been synced yet.
            if (item.isVisible() && item.getTitle().toString().equals(title)) {
                // MenuItem has no public click method. The public invoke method of the item's
                // runtime class is called by reflection to run the item's action, as a tap would.
                item.getClass().getMethod("invoke").invoke(item);
                return true;
            }
        }
        return false;
    }


    /**
     * The query runs against the backend's own database. The result is the first column of the
     * first row, or null when no row matches.
     */
    private static String backend(String sql, String... args) throws Exception {
        Cursor c = Backend.store().rawQuery(sql, args);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void addedProductIsStoredAndSyncedWithItsInitialStock() throws Exception {
        ProductActivity a = products("01750000001");
        List<ProductModel> list = addSynced(a, "Rice", "Grain", "10");
        assertEquals(1, list.size());
        assertEquals("Rice", list.get(0).getName());
        assertEquals("10", list.get(0).getStock());
        String id = list.get(0).getProduct_id();
        assertEquals("Rice", backend("SELECT product_name FROM product WHERE product_id = ?", id));
        // Adding the product also wrote a stock history row on the server, typed "Initial stock",
        // for the same product id.
        assertEquals("Initial stock", backend("SELECT psh_type FROM psh WHERE psh_product_id = ?", id));
        assertEquals("Rice", text(productRow(a, 0), R.id.row_product_name));

        // with no local products the list is fetched from the backend
        new MySQLiteHelper(a).getWritableDatabase().execSQL("DELETE FROM tbl_product");
        // MainActivity.instance is used because the dashboard that opened this screen is still the
        // current instance.
        MainActivity.instance.go_to_product(null);
        ProductActivity again = Shop.next(MainActivity.instance);
        // With the local table empty, the adapter is set only after the backend answers, so the
        // test waits for it.
        Backend.waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals(MainHelper.formatter("special", 2, "10"), text(productRow(again, 0), R.id.row_product_stock));
    }

    @Test
    public void addDialogRefusesAMissingNameTpOrMrpAndTakesADotStockAsZero() throws Exception {
        ProductActivity a = products("01750000002");
        MySQLiteHelper db = new MySQLiteHelper(a);
        // A name of a single space is refused like an empty one, so the name check treats blank
        // text as missing.
        add(a, " ", "", "5", "6", "");
        assertEquals(a.getString(R.string.enter_product_name), ShadowToast.getTextOfLatestToast());
        add(a, "Salt", "", "", "6", "");
        assertEquals(a.getString(R.string.enter_tp), ShadowToast.getTextOfLatestToast());
        add(a, "Salt", "", "5", "", "");
        assertEquals(a.getString(R.string.enter_mrp), ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts left a row behind.
        assertEquals(0, db.fetchProductList("regular").size());
        // A stock of only "." is stored as "0", not rejected.
        add(a, "Salt", "", "5", "6", ".");
        assertEquals("0", db.fetchProductList("regular").get(0).getStock());
    }

    @Test
    public void filterTotalsStockAtTpAndMrpAndSearchNarrowsTheList() throws Exception {
        ProductActivity a = products("01750000003");
        addSynced(a, "Rice", "Grain", "10", "Oil", "Liquid", "5");
        add(a, "Wheat", "Grain", "50", "60", "4");
        // the filter opens straight after an add, before the sync answers
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_filter, 0);
        Dialog filter = ShadowDialog.getLatestDialog();
        type(filter, R.id.edt_product_type, "Grain");
        filter.findViewById(R.id.apply).performClick();
        // The title counts the two Grain products, Rice and Wheat. Oil is filtered out.
        assertEquals(a.getString(R.string.product_list) + " (" + MainHelper.formatter("regular", -1, "2") + ")",
                toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.stock_cardView).getVisibility());
        // Total stock is 10 + 4 = 14. At tp 50 that is 14 × 50 = 700, and at mrp 60 it is 14 × 60
        // = 840, so the unsynced Wheat is included.
        assertEquals(MainHelper.formatter("regular", -2, "14.0"), ((TextView) a.findViewById(R.id.total_stock)).getText().toString());
        assertEquals(MainHelper.formatter("regular", -2, "700.0"), ((TextView) a.findViewById(R.id.stock_tp)).getText().toString());
        assertEquals(MainHelper.formatter("regular", -2, "840.0"), ((TextView) a.findViewById(R.id.stock_mrp)).getText().toString());
        MySQLiteHelper db = new MySQLiteHelper(a);
        // Wheat must reach the server before the search, so that the list the search narrows is
        // complete.
        Backend.waitFor(() -> db.fetchProductList("offline").isEmpty());

        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("whe", false);
        // Running the main looper lets the query text change take effect on the list.
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // The query "whe" matches "Wheat" despite the capital W, so the search ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Wheat", text(productRow(a, 0), R.id.row_product_name));
    }

    @Test
    public void editedStockGoesOnlineAndShowsInTheLedger() throws Exception {
        ProductActivity a = products("01750000004");
        String id = addSynced(a, "Oil", "Liquid", "5").get(0).getProduct_id();
        assertTrue(choose(productRow(a, 0), a.getString(R.string.edit)));
        Dialog d = ShadowDialog.getLatestDialog();
        // Saving the prefilled dialog unchanged is refused with a toast, and the dialog stays open
        // for the next try.
        d.findViewById(R.id.txt_save_product).performClick();
        assertEquals(a.getString(R.string.nothing_changed), ShadowToast.getTextOfLatestToast());
        type(d, R.id.edt_product_initial_stock, "8");
        d.findViewById(R.id.txt_save_product).performClick();
        MySQLiteHelper db = new MySQLiteHelper(a);
        // The local stock changes only after the server has answered, so the test waits on the
        // local value.
        Backend.waitFor(() -> "8".equals(db.fetchProductList("regular").get(0).getStock()));
        assertEquals("8", db.fetchProductList("regular").get(0).getStock());
        assertEquals("8", backend("SELECT product_stock FROM product WHERE product_id = ?", id));

        productRow(a, 0).performClick();
        ProductLedger ledger = Shop.next(a);
        RecyclerView rows = ledger.findViewById(R.id.recyclerview);
        Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Row 0 holds the day, so the two stock entries are at positions 1 and 2.
        assertEquals(3, rows.getAdapter().getItemCount()); // the day, then both entries
        assertEquals(a.getString(R.string.initial_stock), text(rowAt(rows, 1), R.id.row_type));
        assertEquals(a.getString(R.string.edited_stock), text(rowAt(rows, 2), R.id.row_type));
        // The ledger shows the edited stock of 8 on the edit entry.
        assertEquals(MainHelper.formatter("special", 1, "8"), text(rowAt(rows, 2), R.id.row_stock));
        rowAt(rows, 2).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The entry sheet shows who made the entry, and the sheet's name layout is hidden for this
        // kind of entry.
        assertEquals("Rahim", ((TextView) sheet.findViewById(R.id.txt_psh_entry_by)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.psh_name_layout).getVisibility());
    }

    @Test
    public void statusTogglesOnTheServerFirstThenLocally() throws Exception {
        ProductActivity a = products("01750000005");
        String id = addSynced(a, "Oil", "Liquid", "5").get(0).getProduct_id();
        MySQLiteHelper db = new MySQLiteHelper(a);
        // The local status becomes "1" only once the server has changed, which is why the test
        // polls for it.
        assertTrue(choose(productRow(a, 0), a.getString(R.string.deactivate)));
        Backend.waitFor(() -> "1".equals(db.fetchProductList("regular").get(0).getStatus()));
        assertEquals("1", backend("SELECT product_status FROM product WHERE product_id = ?", id));
        // The "ssppr" list leaves out the deactivated product.
        assertEquals(0, db.fetchProductList("ssppr").size());
        // After deactivation the popup offers activate in place of deactivate, and activating
        // brings the status back to "0".
        assertTrue(choose(productRow(a, 0), a.getString(R.string.activate)));
        Backend.waitFor(() -> "0".equals(db.fetchProductList("regular").get(0).getStatus()));
        assertEquals("0", backend("SELECT product_status FROM product WHERE product_id = ?", id));
    }

    @Test
    public void unusedProductIsDeletedOnTheServerAndAUsedOneIsRefused() throws Exception {
        ProductActivity a = products("01750000006");
        List<ProductModel> list = addSynced(a, "Oil", "Liquid", "5", "Rice", "Grain", "10");
        MySQLiteHelper db = new MySQLiteHelper(a);
        // Rice is in a sale on the server
        Backend.store().execSQL("INSERT INTO psh (psh_trans_id, psh_type, psh_product_id) VALUES ('1', 'Sales', ?)",
                new Object[]{list.get(1).getProduct_id()});
        assertTrue(choose(productRow(a, 1), a.getString(R.string.delete)));
        // The toast history is cleared so that the wait below can see only the failure from this
        // delete.
        ShadowToast.reset();
        confirm();
        String failure = a.getString(R.string.failure);
        Backend.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        // The refused delete keeps both products locally.
        assertEquals(2, db.fetchProductList("regular").size());

        assertTrue(choose(productRow(a, 0), a.getString(R.string.delete)));
        confirm();
        Backend.waitFor(() -> db.fetchProductList("regular").size() == 1);
        assertEquals("Rice", db.fetchProductList("regular").get(0).getName());
        // The server keeps the deleted product's row and sets _deleted to "1".
        assertEquals("1", backend("SELECT _deleted FROM product WHERE product_id = ?", list.get(0).getProduct_id()));
    }

    @Test
    public void anUnsyncedProductIsEditedAndDeletedLocallyUnlessItIsUsed() throws Exception {
        ProductActivity a = products("01750000007");
        MySQLiteHelper db = new MySQLiteHelper(a);
        // another product submit is on its way, so these two stay unsynced
        a.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putBoolean("isSubmitProduct", false).commit();
        // With the flag set to false, these adds stay local, and their edits and deletes take the
        // offline path.
        add(a, "Oil", "Liquid", "50", "60", "5");
        add(a, "Rice", "Grain", "50", "60", "10");
        assertTrue(choose(productRow(a, 0), a.getString(R.string.edit)));
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.edt_product_mrp, "65");
        d.findViewById(R.id.txt_save_product).performClick();
        // The edit applies to the local row at once, with no wait for a server.
        assertEquals("65", db.fetchProductList("regular").get(0).getMrp());

        // Rice sold before either is synced
        String rice = db.fetchProductList("regular").get(1).getId_product();
        // The local history row points at Rice through its local id, with server product id '0',
        // which makes Rice used even though it was never synced.
        db.getWritableDatabase().execSQL("INSERT INTO tbl_product_stock_history (psh_id_product, psh_product_id, psh_type)"
                + " VALUES (?, '0', 'Sales')", new Object[]{rice});
        // Delete is hidden for the used product, so choose returns false.
        assertFalse(choose(productRow(a, 1), a.getString(R.string.delete)));
        assertTrue(choose(productRow(a, 1), a.getString(R.string.edit)));
        // For a used product the edit dialog hides the initial stock field.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.edt_product_initial_stock).getVisibility());
        // The edit dialog is dismissed without saving, so the next popup starts clean.
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(choose(productRow(a, 0), a.getString(R.string.delete)));
        confirm();
        // The unused, unsynced Oil is removed locally at once.
        assertEquals(1, db.fetchProductList("regular").size());
        assertEquals("Rice", db.fetchProductList("regular").get(0).getName());
    }

    @Test
    public void aCategoryEditAnsweredAfterARotationLeavesTheAppRunning() throws Exception {
        MoreActivity more = more("01750000009");
        more.go_to_mng_category(null);
        // The InitialActivity is built from the intent that the More screen fired. It is kept
        // under a controller so the test can recreate it later.
        ActivityController<InitialActivity> screen = Robolectric.buildActivity(InitialActivity.class, LaunchApp.waitForNext(more)).setup();
        MySQLiteHelper db = new MySQLiteHelper(more);
        screen.get().findViewById(R.id.add_new).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.edt_single_item_name, "Food");
        d.findViewById(R.id.txt_save).performClick();
        // An empty offline list means the new category has reached the server and has its tbc id.
        Backend.waitFor(() -> db.fetchOfflineTbcList().isEmpty());
        String id = db.fetchTbcList("category").get(0).getTbc_id();

        assertTrue(choose(rowAt(screen.get().findViewById(R.id.recyclerview), 0), screen.get().getString(R.string.edit)));
        d = ShadowDialog.getLatestDialog();
        type(d, R.id.edt_single_item_name, "Foods");
        d.findViewById(R.id.txt_save).performClick();
        screen.recreate(); // turned before the server answers
        Backend.waitFor(() -> {
            try {
                // The lambda cannot throw checked exceptions, so a query failure is wrapped in an
                // AssertionError.
                return "Foods".equals(backend("SELECT tbc_name FROM tbc WHERE tbc_id = ?", id));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ShadowLooper.idleMainLooper(); // the answer reaches the fragment of the screen before the turn
        // The test passes only if the late answer did not crash the screen and the category
        // fragment is still shown.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof MngCategory);
    }

    @Test
    public void brandsAreAddedEditedAndDeletedFromMore() throws Exception {
        MoreActivity more = more("01750000008");
        more.go_to_mng_brand(null);
        InitialActivity screen = Shop.next(more);
        MySQLiteHelper db = new MySQLiteHelper(screen);

        screen.findViewById(R.id.add_new).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A name made only of spaces is not saved, and the dialog stays open for the second
        // attempt.
        type(d, R.id.edt_single_item_name, "  ");
        d.findViewById(R.id.txt_save).performClick();
        assertEquals(0, db.fetchTbcList("brand").size());
        type(d, R.id.edt_single_item_name, "Acme");
        d.findViewById(R.id.txt_save).performClick();
        Backend.waitFor(() -> db.fetchOfflineTbcList().isEmpty());
        String id = db.fetchTbcList("brand").get(0).getTbc_id();
        // The backend row is checked under the brand type, so the same dialog saves with the type
        // of the chosen screen.
        assertEquals("Acme", backend("SELECT tbc_name FROM tbc WHERE tbc_id = ? AND tbc_type = 'brand'", id));

        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        assertTrue(choose(rowAt(rows, 0), screen.getString(R.string.edit)));
        d = ShadowDialog.getLatestDialog();
        type(d, R.id.edt_single_item_name, "Acme Ltd");
        d.findViewById(R.id.txt_save).performClick();
        Backend.waitFor(() -> "Acme Ltd".equals(db.fetchTbcList("brand").get(0).getTbc_name()));
        assertEquals("Acme Ltd", backend("SELECT tbc_name FROM tbc WHERE tbc_id = ?", id));

        assertTrue(choose(rowAt(rows, 0), screen.getString(R.string.delete)));
        confirm();
        Backend.waitFor(() -> db.fetchTbcList("brand").isEmpty());
        // As with products, deleting a brand marks the server row with _deleted "1".
        assertEquals("1", backend("SELECT _deleted FROM tbc WHERE tbc_id = ?", id));

        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.mng_supplier);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof MngType);
        assertEquals(screen.getString(R.string.product_type), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
