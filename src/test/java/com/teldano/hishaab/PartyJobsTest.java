/*
 * Drives the customer, supplier and lender screens as a user would, through clicks on views,
 * dialogs and popup menus. It then checks the app's local SQLite table tbl_csl and the backend
 * replacement's store. Each test passes its own mobile number to Shop.paid before starting the
 * app, opens a list screen from MainActivity or MoreActivity, and waits for that screen's progress
 * bar to go away. The helpers chain: added opens, fills and saves the party dialog, then waits for
 * sync; longPress opens a row's popup menu; item finds an entry by its string; and click runs it.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;
import ModelClass.ItemModel;

/** Customers, suppliers and lenders through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {

    /** The phone's contacts: one number. */
    public static class Contacts extends ContentProvider {
        /**
         * query ignores the URI, projection and selection and always returns one row holding a
         * single number, so any contact picked in a test resolves to that number.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"01722222222"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void providers() {
        // Registers Picasso's provider so the image library has an application context before
        // screens load pictures.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Registered under ContactsContract.AUTHORITY so the phone URIs the screen queries after a
        // pick reach the Contacts stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Set by customers(String). customers() reuses it, so that overload must have run earlier in
     * the same test.
     */
    private MainActivity main;

    private CustomerActivity customers(String mobile) throws Exception {
        Shop.paid(mobile, "secret6");
        main = (MainActivity) Shop.start();
        return customers();
    }

    /** Main's customer tile; an empty local list is fetched from the backend. */
    private CustomerActivity customers() throws Exception {
        main.go_to_customer(null);
        CustomerActivity c = Shop.next(main);
        // The test treats the progress bar turning GONE as the end of the screen's load.
        Backend.waitFor(() -> c.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return c;
    }

    /** Fills the open party dialog and saves it; radio is 0 for none. */
    private static AlertDialog fill(String name, String mobile, String address, String balance, int radio) {
        // fill does not open the dialog itself. The caller clicks the add button or an Edit menu
        // item first, and fill works on whatever dialog was shown last.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        type(d, R.id.edt_name, name);
        type(d, R.id.edt_mobile, mobile);
        type(d, R.id.edt_address, address);
        type(d, R.id.edt_balance, balance);
        // With radio 0, neither balance option is checked. The add tests use this to trigger the
        // select_debts_owed toast.
        if (radio != 0) ((RadioButton) d.findViewById(radio)).setChecked(true);
        // A refused save leaves a dialog open, and the next fill call fills it again; the add
        // tests rely on this.
        d.findViewById(R.id.save).performClick();
        return d;
    }

    private static void type(AlertDialog d, int id, String text) {
        ((TextInputLayout) d.findViewById(id)).getEditText().setText(text);
    }

    private static RecyclerView.ViewHolder row(Activity a, int position) {
        return Shop.row(a.findViewById(R.id.recyclerview), position);
    }

    /**
     * Returns the given column of the first tbl_csl row with that name, or null when no row
     * matches. The column is spliced into the SQL, so callers pass only constant column names.
     */
    private static String csl(Activity a, String column, String name) {
        Cursor c = new MySQLiteHelper(a).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM tbl_csl WHERE csl_name = ?", new String[]{name});
        return c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void addedCustomerIsStoredShownAndSynced() throws Exception {
        CustomerActivity c = customers("01760000001");
        c.findViewById(R.id.add_customer).performClick();
        // An empty name is refused, so no row is stored under the name used next.
        fill("", "01711111111", "Dhaka", "250", 0);
        assertNull(csl(c, "id_csl", "Karim"));
        // Every field is set but no balance option, so the screen shows the select_debts_owed
        // toast instead of saving.
        fill("Karim", "01711111111", "Dhaka", "250", 0);
        assertEquals(c.getString(R.string.select_debts_owed), ShadowToast.getTextOfLatestToast());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The contact button starts an ACTION_PICK for a result. Answering with a phone content
        // URI makes the screen read the Contacts stub's number into the mobile field.
        d.findViewById(R.id.add_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("01722222222", ((TextInputLayout) d.findViewById(R.id.edt_mobile)).getEditText().getText().toString());
        // The mobile is typed back over the picked number, and choosing debts lets this save go
        // through.
        fill("Karim", "01711111111", "Dhaka", "250", R.id.radio_balance_debts);
        // A customer saved with 250 and the debts option is stored locally as -250.
        assertEquals(-250.0, Double.parseDouble(csl(c, "csl_balance", "Karim")), 0.001);
        // csl_id stays "0" until the backend returns an id for the new row, and the wait ends once
        // it changes.
        Backend.waitFor(() -> !"0".equals(csl(c, "csl_id", "Karim")));
        Cursor b = Backend.store().rawQuery("SELECT csl_balance, csl_type FROM csl WHERE csl_id = ?",
                new String[]{csl(c, "csl_id", "Karim")});
        assertTrue(b.moveToFirst());
        assertEquals(-250.0, b.getDouble(0), 0.001);
        assertEquals("customer", b.getString(1));
        assertEquals("Karim", name(c, 0));
        // The row shows the debts label and hides the owed one, matching the negative balance.
        assertEquals(View.VISIBLE, row(c, 0).itemView.findViewById(R.id.txt_debts).getVisibility());
        assertEquals(View.GONE, row(c, 0).itemView.findViewById(R.id.txt_owed).getVisibility());
    }

    /** Adds a customer through the FAB and waits until the backend has given it an id. */
    private static String added(CustomerActivity c, String name, String mobile, String balance, int radio) throws Exception {
        c.findViewById(R.id.add_customer).performClick();
        fill(name, mobile, "Dhaka", balance, radio);
        // Returns only once the backend has given the row a csl_id. Callers use that id to query
        // the backend store.
        Backend.waitFor(() -> !"0".equals(csl(c, "csl_id", name)));
        return csl(c, "csl_id", name);
    }

    private static PopupMenu longPress(Activity a, int position) {
        row(a, position).itemView.performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static MenuItem item(PopupMenu menu, int title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem m = menu.getMenu().getItem(i);
            // Titles are compared with the app's text for the resource id, so the match follows
            // the current locale's strings.
            if (m.getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(title))) return m;
        }
        // The message carries the numeric resource id, not its text.
        throw new AssertionError("no menu item " + title);
    }

    private static void click(MenuItem m) {
        // invoke is not public API. Calling it runs the item's click handling as a tap in the
        // shown popup would, without drawing the popup.
        ReflectionHelpers.callInstanceMethod(m, "invoke");
    }

    private static String name(Activity a, int position) {
        return text(row(a, position), R.id.txt_name);
    }

    @Test
    public void customersAreSortedSearchedDetailedAndCalled() throws Exception {
        CustomerActivity c = customers("01760000002");
        added(c, "Alam", "01711111112", "100", R.id.radio_balance_owed);
        added(c, "Babul", "01711111113", "300", R.id.radio_balance_owed);
        // The three-digit mobile makes this the row with an invalid number, used at the end of the
        // test.
        added(c, "Chanchal", "123", "50", R.id.radio_balance_debts);
        assertEquals("Alam", name(c, 0));
        Toolbar toolbar = c.findViewById(R.id.toolbar);
        // Each press of the up-down action changes the order. The asserts pin which row comes
        // first after none, one and two presses.
        toolbar.getMenu().performIdentifierAction(R.id.menu_up_down, 0);
        assertEquals("Babul", name(c, 0));
        toolbar.getMenu().performIdentifierAction(R.id.menu_up_down, 0);
        assertEquals("Chanchal", name(c, 0));

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Submit false only changes the query text, which the list filters on. The item count is
        // polled rather than read at once.
        search.setQuery("bab", false);
        RecyclerView list = c.findViewById(R.id.recyclerview);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Babul", name(c, 0));

        while (shadowOf(c).getNextStartedActivity() != null) ;
        // The loop above drains starts recorded earlier, so the intent read next can only come
        // from this call entry. Its data is tel: followed by the stored mobile.
        click(item(longPress(c, 0), R.string.voice_call));
        assertEquals("tel:01711111113", shadowOf(c).getNextStartedActivity().getData().toString());
        click(item(longPress(c, 0), R.string.details));
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The details dialog labels the balance as owed, the option chosen when this row was
        // added.
        assertEquals(c.getString(R.string.owed),
                ((TextView) details.findViewById(R.id.txt_balance_type)).getText().toString());
        search.setQuery("chan", false);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1 && "Chanchal".equals(name(c, 0)));
        // an invalid number offers no call
        click(item(longPress(c, 0), R.string.invalid_mobile_number));
        // The dial intent was already read at the earlier check, so null here means nothing at all
        // was started since.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void editingASyncedCustomerGoesThroughTheBackend() throws Exception {
        CustomerActivity c = customers("01760000003");
        String id = added(c, "Dulal", "01711111114", "0", 0);
        // The edit dialog opens holding the stored values, so saving it untouched gives the
        // nothing_changed toast.
        click(item(longPress(c, 0), R.string.edit));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.findViewById(R.id.save).performClick();
        assertEquals(c.getString(R.string.nothing_changed), ShadowToast.getTextOfLatestToast());
        // Only the address changes. The row is synced, so the edit goes through the backend and
        // the local row changes afterwards, which is why the next line waits.
        type(d, R.id.edt_address, "Khulna");
        d.findViewById(R.id.save).performClick();
        Backend.waitFor(() -> "Khulna".equals(csl(c, "csl_address", "Dulal")));
        assertEquals("Khulna", csl(c, "csl_address", "Dulal"));
        assertEquals("Khulna", DatabaseUtils.stringForQuery(Backend.store(), "SELECT csl_address FROM csl WHERE csl_id = ?", new String[]{id}));
        // with nothing stored locally the screen takes its customers from the backend
        new MySQLiteHelper(c).getWritableDatabase().delete("tbl_csl", null, null);
        // The reopened list rebuilds its row from the backend, and that row keeps the backend
        // csl_id and the edited address.
        CustomerActivity again = customers();
        assertEquals("Dulal", name(again, 0));
        assertEquals(id, csl(again, "csl_id", "Dulal"));
        assertEquals("Khulna", csl(again, "csl_address", "Dulal"));
    }

    /**
     * Opens the first row's photo dialog, picks a small JPEG through the screen and submits it;
     * returns the image name the backend stored for that csl id.
     */
    private static String photoPickedAndSubmitted(Activity a, String id) throws Exception {
        // Tapping the row's picture opens a dialog showing it in a zoomable PhotoView. Its submit
        // button is disabled until an image is picked.
        row(a, 0).itemView.findViewById(R.id.image).performClick();
        AlertDialog photo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(photo.findViewById(R.id.image) instanceof PhotoView);
        assertFalse(photo.findViewById(R.id.btn_submit).isEnabled());
        photo.findViewById(R.id.btn_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // An 8 by 8 JPEG written to a temp file is the picked image, returned to the screen as a
        // file Uri.
        File jpeg = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        photo.findViewById(R.id.btn_submit).performClick();
        // The dialog closing marks the end of the upload.
        Backend.waitFor(() -> !photo.isShowing());
        // stringForQuery throws if the backend has no row with that id.
        return DatabaseUtils.stringForQuery(Backend.store(), "SELECT csl_image FROM csl WHERE csl_id = ?", new String[]{id});
    }

    @Test
    public void customerPhotoIsPickedUploadedAndServed() throws Exception {
        CustomerActivity c = customers("01760000004");
        String id = added(c, "Emon", "01711111115", "0", 0);
        String image = photoPickedAndSubmitted(c, id);
        // The backend stores a name ending in .jpeg, even though the picked file ends in .jpg.
        assertTrue(image.endsWith(".jpeg"));
        // Fetching the stored name under CSL_IMAGE_URL must answer 200, showing the uploaded image
        // is served.
        HttpURLConnection get = (HttpURLConnection) new URL(URLs.CSL_IMAGE_URL + image).openConnection();
        assertEquals(200, get.getResponseCode());
        // customers() reopens the list, and the local row then carries the same image name.
        assertEquals(image, csl(customers(), "csl_image", "Emon"));
    }

    private static MoreActivity more(String mobile) throws Exception {
        Shop.paid(mobile, "secret6");
        MainActivity main = (MainActivity) Shop.start();
        // The see-more text opens MoreActivity, from which the supplier and lender screens are
        // reached.
        main.findViewById(R.id.txt_see_more).performClick();
        return Shop.next(main);
    }

    @Test
    public void supplierIsAddedWithOwedAsNegative() throws Exception {
        MoreActivity more = more("01760000005");
        more.go_to_supplier(null);
        SupplierActivity s = Shop.next(more);
        Backend.waitFor(() -> s.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        s.findViewById(R.id.add_supplier).performClick();
        // An empty address is refused for a supplier, so nothing is stored.
        fill("Faruk", "01711111116", "", "100", R.id.radio_balance_owed);
        assertNull(csl(s, "id_csl", "Faruk"));
        fill("Faruk", "01711111116", "Rajshahi", "100", R.id.radio_balance_owed);
        // For a supplier, owed with 100 is stored as -100, the sign that the debts option gave a
        // customer.
        assertEquals(-100.0, Double.parseDouble(csl(s, "csl_balance", "Faruk")), 0.001);
        assertEquals("supplier", csl(s, "csl_type", "Faruk"));
        Backend.waitFor(() -> !"0".equals(csl(s, "csl_id", "Faruk")));
        // The row shows owed and hides debts, the reverse of the customer row with a negative
        // balance.
        assertEquals(View.VISIBLE, row(s, 0).itemView.findViewById(R.id.txt_owed).getVisibility());
        assertEquals(View.GONE, row(s, 0).itemView.findViewById(R.id.txt_debts).getVisibility());
        // The same photo flow runs on the supplier list.
        assertTrue(photoPickedAndSubmitted(s, csl(s, "csl_id", "Faruk")).endsWith(".jpeg"));
    }

    @Test
    public void lenderIsAddedAndListed() throws Exception {
        MoreActivity more = more("01760000006");
        more.go_to_lender(null);
        LenderActivity l = Shop.next(more);
        Backend.waitFor(() -> l.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        l.findViewById(R.id.add_lender).performClick();
        fill("Gani", "01711111117", "Sylhet", "500", 0);
        // As with customers, saving without a balance option only shows the select_debts_owed
        // toast.
        assertEquals(l.getString(R.string.select_debts_owed), ShadowToast.getTextOfLatestToast());
        fill("Gani", "01711111117", "Sylhet", "500", R.id.radio_balance_debts);
        Backend.waitFor(() -> !"0".equals(csl(l, "csl_id", "Gani")));
        Cursor b = Backend.store().rawQuery("SELECT csl_balance, csl_type FROM csl WHERE csl_id = ?",
                new String[]{csl(l, "csl_id", "Gani")});
        assertTrue(b.moveToFirst());
        // A lender saved with debts and 500 reaches the backend as a positive 500, unlike the
        // customer's -250.
        assertEquals(500.0, b.getDouble(0), 0.001);
        assertEquals("lender", b.getString(1));
        assertEquals("Gani", name(l, 0));
    }

    @Test
    public void aUserWithoutCustomerPermissionSeesNoBalanceAndNoLedger() throws Exception {
        CustomerActivity admin = customers("01760000010");
        added(admin, "Monir", "01711111123", "70", R.id.radio_balance_owed);
        // commit writes the preferences before the list reopens, so the list opens for user type
        // "user" with permissions "3".
        admin.getSharedPreferences("userInfo", 0).edit().putString("user_type", "user")
                .putString("permissions", "3").commit();
        CustomerActivity c = customers();
        // This user sees an empty balance column.
        assertEquals("", text(row(c, 0), R.id.txt_balance));
        while (shadowOf(c).getNextStartedActivity() != null) ;
        // Tapping the row starts no ledger activity for this user.
        row(c, 0).itemView.performClick();
        assertNull(shadowOf(c).getNextStartedActivity());
        click(item(longPress(c, 0), R.string.details));
        // The details dialog hides its balance block.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestDialog().findViewById(R.id.layout_balance).getVisibility());
    }

    @Test
    public void unusedPartyIsDeletedAndAUsedOneIsRefused() throws Exception {
        CustomerActivity c = customers("01760000007");
        // Both parties start at zero balance. The test relies on the first one added being row 0
        // and the second row 1.
        String used = added(c, "Hasan", "01711111118", "0", 0);
        String unused = added(c, "Imran", "01711111119", "0", 0);
        // A backend transaction that refers to the first party's csl_id makes the backend refuse
        // that party's deletion.
        Backend.store().execSQL("INSERT INTO transactions (trans_type, trans_for_id, _agent_id) VALUES ('CR_Payment', ?, 0)",
                new Object[]{used});
        click(item(longPress(c, 0), R.string.delete));
        // Clearing toasts first keeps the wait below from matching a failure toast shown earlier.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> c.getString(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(c.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        // The refused party stays in the local table with the same id.
        assertEquals(used, csl(c, "csl_id", "Hasan"));

        click(item(longPress(c, 1), R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The unused party disappears locally, while the backend keeps its row with _deleted set
        // to 1.
        Backend.waitFor(() -> csl(c, "id_csl", "Imran") == null);
        assertNull(csl(c, "id_csl", "Imran"));
        assertEquals(1, DatabaseUtils.longForQuery(Backend.store(), "SELECT _deleted FROM csl WHERE csl_id = ?", new String[]{unused}));
        assertEquals(1, ((RecyclerView) c.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void unsyncedPartyIsDeletedLocallyUnlessATransactionUsesIt() throws Exception {
        CustomerActivity c = customers("01760000009");
        // With this flag false, the two parties added next stay unsynced, so their deletion is
        // decided locally.
        c.getSharedPreferences("updates", 0).edit().putBoolean("isSubmitCSL", false).commit(); // a push in flight
        c.findViewById(R.id.add_customer).performClick();
        fill("Kabir", "01711111121", "Dhaka", "0", 0);
        c.findViewById(R.id.add_customer).performClick();
        fill("Latif", "01711111122", "Dhaka", "0", 0);
        MySQLiteHelper db = new MySQLiteHelper(c);
        // A local payment that refers to the first party's id_csl marks that party as used.
        db.addPayment("CR_Payment", "1", "Rahim", "Rahim", "0", csl(c, "id_csl", "Kabir"), "0", "0", "Kabir", "", "",
                "0", "-50", "50", "0", "0", "50", "cash", "0", "", "0", "0", "", "", "0", "2026-01-01 10:00:00");
        // The used party's menu hides delete, while the other party's menu shows it.
        assertFalse(item(longPress(c, 0), R.string.delete).isVisible());
        MenuItem delete = item(longPress(c, 1), R.string.delete);
        assertTrue(delete.isVisible());
        click(delete);
        assertEquals(c.getString(R.string.confirm_shift_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the deletion queued by the positive button before the table
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(csl(c, "id_csl", "Latif"));
        // One party remains in the list.
        assertEquals(1, ((RecyclerView) c.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void ledgerShowsThePartysEntriesAndDeletesAnUnsyncedSale() throws Exception {
        CustomerActivity c = customers("01760000008");
        String id = added(c, "Jamal", "01711111120", "250", R.id.radio_balance_owed);
        String idCsl = csl(c, "id_csl", "Jamal");
        // The sale is recorded under the signed-in user's id, read from the userInfo preferences.
        String userId = c.getSharedPreferences("userInfo", 0).getString("user_id", "");
        MySQLiteHelper db = new MySQLiteHelper(c);
        // The current time, in the text form the sale row stores.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Records a local Sales transaction for the party with one item, which the backend has not
        // yet received. The arguments are positional.
        db.addSSPPR("Sales", Collections.singletonList(new ItemModel("1", "0", "1", "Rice", "", "", "", "2", "0",
                        "kg", "200", "400", "8")), userId, "Rahim", "Rahim", "0", idCsl, id, "1", "Jamal", "Dhaka",
                "01711111120", "250", "550", "400", "0", "0", "0", "0", "400", "100", "cash", "0", "", "0", "0", "",
                "", "0", now);
        // The party's stored balance is raised from 250 to 550 to go with the sale.
        db.updateCSLBalance(idCsl, id, "550");
        row(c, 0).itemView.performClick();
        CslLedgerActivity ledger = Shop.next(c);
        Backend.waitFor(() -> ledger.findViewById(R.id.progressBarBottom).getVisibility() == View.GONE);
        // one date row, then the local sale (trans_id 0 sorts first) and the opening balance from the backend
        assertEquals(c.getString(R.string.sales), text(row(ledger, 1), R.id.type));
        // The sale row shows the running balance 550 in the form MainHelper.formatter produces.
        assertEquals(MainHelper.formatter("regular", -2, "550"), text(row(ledger, 1), R.id.balance));
        assertEquals(c.getString(R.string.initial_balance), text(row(ledger, 2), R.id.type));

        // Tapping the sale row opens a bottom sheet, whose delete button asks for confirmation.
        row(ledger, 1).itemView.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the unsynced sale removes its transaction and its stock history rows locally.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "tbl_transaction", "trans_type = 'Sales'"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "tbl_product_stock_history"));
        // The party's balance drops back from 550 to 250.
        assertEquals(250.0, Double.parseDouble(csl(c, "csl_balance", "Jamal")), 0.001);
        // Two rows remain: the date row and the opening balance.
        assertEquals(2, ((RecyclerView) ledger.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
