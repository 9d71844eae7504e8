/*
 * Feeds a RecyclerView with a flat list that mixes date header items and activity-log rows, and
 * lets the user open a row to see what the logged change was. onCreateViewHolder and
 * onBindViewHolder both switch on the item's type, 1 for a log row and 0 for a date header. A
 * tapped row opens a bottom sheet whose ten label/old/new slots are filled according to the
 * entry's history type. Opening an entry written by another user moves its status from "0" to "2"
 * in the model and in SQLite. Deletion entries offer a restore that posts to the server, passes
 * the returned record to DataSyncHelper and records the restore locally.
 */
package AdapterClass;

import HelperClass.DataSyncHelper;
import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.HistoryModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teldano.hishaab.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the identity values read once from the "userInfo" preferences and a Volley queue created
 * on first use; both are shared by every restore request started from any dialog this adapter
 * opens.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Items are read by position. Each element's getType() must match its class, GeneralItem for 1
     * and DateItem for 0, because binding casts on that value.
     */
    private List<ListItem> consolidatedList;
    /**
     * Set in the constructor and replaced in onCreateViewHolder with one taken from the parent's
     * context, so row views are inflated against the RecyclerView's context.
     */
    private LayoutInflater inflater;

    private SharedPreferences sharedPreferences;
    /**
     * Language code assigned by loadLocale. onBindViewHolder calls equals on it, so it must be set
     * before the first bind, which the constructor does when loadLocale completes.
     */
    private String lang;

    //Database helper
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Source of the identity values sent with restore requests and compared against entry authors.
     */
    private SharedPreferences sp_info;
    /**
     * user_id decides whether opening an entry changes its status; the other three values go into
     * the restore request body. Each falls back to "0" when its key is absent.
     */
    private String  user_id, user_name, user_name_bn, agent_id;
    /**
     * Receives the "result" string of a successful restore and stores it according to the deleted
     * item's kind.
     */
    private DataSyncHelper dataSyncHelper;
    private RequestQueue requestQueue;


    /**
     * Everything after the two field assignments sits in one try block. A failure partway leaves
     * the later fields null, while the adapter is still constructed and the stack trace printed.
     */
    public HistoryAdapter(List<ListItem> consolidatedList, Context context) {
        this.consolidatedList = consolidatedList;
        this.context = context;

        try {
            // Runs first, so lang and the resource configuration are in place before any view is
            // inflated or bound.
            loadLocale();
            inflater = LayoutInflater.from(context);
            mySQLiteHelper = new MySQLiteHelper(context);
            dataSyncHelper = new DataSyncHelper(context);

            // Missing keys default to "0" rather than null, so the restore map never gets a null
            // value from an absent preference.
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            agent_id = sp_info.getString("agent_id", "0");
            user_id = sp_info.getString("user_id", "0");
            user_name = sp_info.getString("user_name", "0");
            user_name_bn = sp_info.getString("user_name_bn", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Using the parent's context ties the inflated views to the RecyclerView's theme rather
        // than to the context passed to the constructor.
        inflater = LayoutInflater.from(parent.getContext());
        // Any viewType other than 0 or 1 leaves this null. The requireNonNull below then throws a
        // NullPointerException instead of returning a null holder.
        RecyclerView.ViewHolder holder = null;

        // 1: history row, 0: date header
        switch (viewType) {
            case 1:
                // attachToRoot is false because RecyclerView adds the view itself; passing the
                // parent still lets the row's layout params resolve.
                View view = inflater.inflate(R.layout.row_history, parent, false);
                holder = new GeneralViewHolder(view);
                break;

            case 0:
                View view2 = inflater.inflate(R.layout.row_date, parent, false);
                holder = new DateViewHolder(view2);
                break;
        }

        return Objects.requireNonNull(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type here comes from getItemViewType, so case 1 casts the item to GeneralItem and
        // case 0 to DateItem. A list item whose getType() disagrees with its class fails with a
        // ClassCastException.
        switch (holder.getItemViewType()) {
            case 1:
                GeneralItem generalItem = (GeneralItem) consolidatedList.get(position);
                GeneralViewHolder viewHolder = (GeneralViewHolder) holder;

                // Status "0" paints the row grey and any other value white. Both colours must be
                // set because recycled holders keep the colour of the last item they showed.
                if (generalItem.getHistoryModel().getHistory_status().equals("0")) {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.grey));
                } else {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                // Bengali display picks the history_by_bn name; any other language code falls back
                // to the English name.
                if (lang.equals("bn")) {
                    viewHolder.historyBy.setText(generalItem.getHistoryModel().getHistory_by_bn());
                } else {
                    viewHolder.historyBy.setText(generalItem.getHistoryModel().getHistory_by());
                }

                // Maps the stored action key to a localized sentence. A key with no case leaves
                // whatever text the recycled holder last showed.
                switch (generalItem.getHistoryModel().getHistory_type()) {
                    case "add_customer":
                        viewHolder.historyType.setText(R.string.added_a_customer);
                        break;
                    case "update_customer":
                        viewHolder.historyType.setText(R.string.updated_a_customer);
                        break;
                    case "delete_customer":
                        viewHolder.historyType.setText(R.string.deleted_a_customer);
                        break;
                    case "add_employee":
                        viewHolder.historyType.setText(R.string.added_an_employee);
                        break;
                    case "update_employee":
                        viewHolder.historyType.setText(R.string.updated_an_employee);
                        break;
                    case "delete_employee":
                        viewHolder.historyType.setText(R.string.deleted_an_employee);
                        break;
                    case "add_lender":
                        viewHolder.historyType.setText(R.string.added_a_lender);
                        break;
                    case "update_lender":
                        viewHolder.historyType.setText(R.string.updated_a_lender);
                        break;
                    case "delete_lender":
                        viewHolder.historyType.setText(R.string.deleted_a_lender);
                        break;
                    case "add_supplier":
                        viewHolder.historyType.setText(R.string.added_a_supplier);
                        break;
                    case "update_supplier":
                        viewHolder.historyType.setText(R.string.updated_a_supplier);
                        break;
                    case "delete_supplier":
                        viewHolder.historyType.setText(R.string.deleted_a_supplier);
                        break;
                    case "add_product":
                        viewHolder.historyType.setText(R.string.added_a_product);
                        break;
                    case "delete_product":
                        viewHolder.historyType.setText(R.string.deleted_a_product);
                        break;
                    case "update_product":
                        viewHolder.historyType.setText(R.string.updated_a_product);
                        break;

                    case "add_category":
                        viewHolder.historyType.setText(R.string.added_a_category);
                        break;
                    case "delete_category":
                        viewHolder.historyType.setText(R.string.deleted_a_category);
                        break;
                    case "update_category":
                        viewHolder.historyType.setText(R.string.updated_a_category);
                        break;
                    case "add_type":
                        viewHolder.historyType.setText(R.string.added_a_type);
                        break;
                    case "delete_type":
                        viewHolder.historyType.setText(R.string.deleted_a_type);
                        break;
                    case "update_type":
                        viewHolder.historyType.setText(R.string.updated_a_type);
                        break;
                    case "add_brand":
                        viewHolder.historyType.setText(R.string.added_a_brand);
                        break;
                    case "delete_brand":
                        viewHolder.historyType.setText(R.string.deleted_a_brand);
                        break;
                    case "update_brand":
                        viewHolder.historyType.setText(R.string.updated_a_brand);
                        break;
                    case "add_bank":
                        viewHolder.historyType.setText(R.string.added_a_bank_account);
                        break;
                    case "delete_bank":
                        viewHolder.historyType.setText(R.string.deleted_a_bank_account);
                        break;
                    case "update_bank":
                        viewHolder.historyType.setText(R.string.updated_a_bank_account);
                        break;
                    case "add_user":
                        viewHolder.historyType.setText(R.string.added_an_user);
                        break;
                    case "delete_user":
                        viewHolder.historyType.setText(R.string.deleted_an_user);
                        break;
                    case "update_user":
                        viewHolder.historyType.setText(R.string.updated_an_user);
                        break;
                    case "update_agent":
                        viewHolder.historyType.setText(R.string.updated_agent);
                        break;
                }

                // A new listener is attached on every bind and captures this position's
                // generalItem, so a tap opens the entry the holder currently shows. Each tap
                // builds a fresh bottom sheet.
                viewHolder.itemView.setOnClickListener(v -> {
                    // Every lookup below can return null when the id is missing from
                    // bottom_sheet_history. The requireNonNull calls later turn a missing view
                    // into an immediate NullPointerException.
                    BottomSheetDialog dialog = new BottomSheetDialog(context);
                    dialog.setContentView(R.layout.bottom_sheet_history);

                    // Slots 1 to 10 each have a container, a label, an old-value view and a
                    // new-value view. The code below reveals a container and its new-value view
                    // only when the data calls for it.
                    ImageView close = dialog.findViewById(R.id.close);
                    LinearLayout layout_1 = dialog.findViewById(R.id.layout_1);
                    LinearLayout layout_2 = dialog.findViewById(R.id.layout_2);
                    LinearLayout layout_3 = dialog.findViewById(R.id.layout_3);
                    LinearLayout layout_4 = dialog.findViewById(R.id.layout_4);
                    LinearLayout layout_5 = dialog.findViewById(R.id.layout_5);
                    LinearLayout layout_6 = dialog.findViewById(R.id.layout_6);
                    LinearLayout layout_7 = dialog.findViewById(R.id.layout_7);
                    LinearLayout layout_8 = dialog.findViewById(R.id.layout_8);
                    LinearLayout layout_9 = dialog.findViewById(R.id.layout_9);
                    LinearLayout layout_10 = dialog.findViewById(R.id.layout_10);

                    TextView title_1 = dialog.findViewById(R.id.title_1);
                    TextView title_2 = dialog.findViewById(R.id.title_2);
                    TextView title_3 = dialog.findViewById(R.id.title_3);
                    TextView title_4 = dialog.findViewById(R.id.title_4);
                    TextView title_5 = dialog.findViewById(R.id.title_5);
                    TextView title_6 = dialog.findViewById(R.id.title_6);
                    TextView title_7 = dialog.findViewById(R.id.title_7);
                    TextView title_8 = dialog.findViewById(R.id.title_8);
                    TextView title_9 = dialog.findViewById(R.id.title_9);
                    TextView title_10 = dialog.findViewById(R.id.title_10);

                    TextView old_1 = dialog.findViewById(R.id.old_1);
                    TextView old_2 = dialog.findViewById(R.id.old_2);
                    TextView old_3 = dialog.findViewById(R.id.old_3);
                    TextView old_4 = dialog.findViewById(R.id.old_4);
                    TextView old_5 = dialog.findViewById(R.id.old_5);
                    TextView old_6 = dialog.findViewById(R.id.old_6);
                    TextView old_7 = dialog.findViewById(R.id.old_7);
                    TextView old_8 = dialog.findViewById(R.id.old_8);
                    TextView old_9 = dialog.findViewById(R.id.old_9);
                    TextView old_10 = dialog.findViewById(R.id.old_10);

                    TextView new_1 = dialog.findViewById(R.id.new_1);
                    TextView new_2 = dialog.findViewById(R.id.new_2);
                    TextView new_3 = dialog.findViewById(R.id.new_3);
                    TextView new_4 = dialog.findViewById(R.id.new_4);
                    TextView new_5 = dialog.findViewById(R.id.new_5);
                    TextView new_6 = dialog.findViewById(R.id.new_6);
                    TextView new_7 = dialog.findViewById(R.id.new_7);
                    TextView new_8 = dialog.findViewById(R.id.new_8);
                    TextView new_9 = dialog.findViewById(R.id.new_9);
                    TextView new_10 = dialog.findViewById(R.id.new_10);

                    // The restore view is handled both for its visibility below and as the button
                    // that starts the restore request.
                    TextView date_time = dialog.findViewById(R.id.date_time);
                    TextView restore = dialog.findViewById(R.id.restore);

                    HistoryModel historyModel = generalItem.getHistoryModel();
                    String type = historyModel.getHistory_type();

                    // Sets the labels for the slots each kind of entry uses. The add, update and
                    // delete types of one entity share a layout, and slots a type doesn't label
                    // keep their default text.
                    switch (type) {
                        case "add_customer":
                        case "update_customer":
                        case "delete_customer":
                            Objects.requireNonNull(title_1).setText(R.string.customer_name);
                            Objects.requireNonNull(title_2).setText(R.string.id);
                            Objects.requireNonNull(title_3).setText(R.string.address);
                            Objects.requireNonNull(title_4).setText(R.string.mobile_number);
                            // The discount label gets a literal " (%)" appended, so
                            // context.getString is used here instead of the resource-id overload.
                            Objects.requireNonNull(title_5).setText(context.getString(R.string.discount) + " (%)");
                            Objects.requireNonNull(title_6).setText(R.string.balance);
                            Objects.requireNonNull(title_7).setText(R.string.send_sms);
                            break;

                        // Lenders and suppliers skip title_5, so slot 5 keeps its default label if
                        // its values differ.
                        case "add_lender":
                        case "update_lender":
                        case "delete_lender":
                            Objects.requireNonNull(title_1).setText(R.string.lender_name);
                            Objects.requireNonNull(title_2).setText(R.string.id);
                            Objects.requireNonNull(title_3).setText(R.string.address);
                            Objects.requireNonNull(title_4).setText(R.string.mobile_number);
                            Objects.requireNonNull(title_6).setText(R.string.balance);
                            Objects.requireNonNull(title_7).setText(R.string.send_sms);
                            break;

                        case "add_supplier":
                        case "update_supplier":
                        case "delete_supplier":
                            Objects.requireNonNull(title_1).setText(R.string.supplier_name);
                            Objects.requireNonNull(title_2).setText(R.string.id);
                            Objects.requireNonNull(title_3).setText(R.string.address);
                            Objects.requireNonNull(title_4).setText(R.string.mobile_number);
                            Objects.requireNonNull(title_6).setText(R.string.balance);
                            Objects.requireNonNull(title_7).setText(R.string.send_sms);
                            break;

                        case "add_product":
                        case "update_product":
                        case "delete_product":
                            Objects.requireNonNull(title_1).setText(R.string.product_name);
                            Objects.requireNonNull(title_2).setText(R.string.product_code);
                            Objects.requireNonNull(title_3).setText(R.string.brand);
                            Objects.requireNonNull(title_4).setText(R.string.category);
                            Objects.requireNonNull(title_5).setText(R.string.product_type);
                            Objects.requireNonNull(title_6).setText(R.string.trad_price);
                            Objects.requireNonNull(title_7).setText(R.string.mrp);
                            Objects.requireNonNull(title_8).setText(R.string.stock);
                            Objects.requireNonNull(title_9).setText(R.string.unit);
                            break;

                        case "add_category":
                        case "update_category":
                        case "delete_category":
                            Objects.requireNonNull(title_1).setText(R.string.category);
                            break;
                        case "add_type":
                        case "update_type":
                        case "delete_type":
                            Objects.requireNonNull(title_1).setText(R.string.type);
                            break;
                        case "add_brand":
                        case "update_brand":
                        case "delete_brand":
                            Objects.requireNonNull(title_1).setText(R.string.brand);
                            break;
                        case "add_bank":
                        case "update_bank":
                        case "delete_bank":
                            Objects.requireNonNull(title_1).setText(R.string.bank_account);
                            Objects.requireNonNull(title_2).setText(R.string.balance);
                            break;
                        case "add_user":
                        case "update_user":
                        case "delete_user":
                            Objects.requireNonNull(title_1).setText(R.string.user_name_en);
                            Objects.requireNonNull(title_2).setText(R.string.user_name_bn);
                            Objects.requireNonNull(title_3).setText(R.string.mobile_number);
                            Objects.requireNonNull(title_4).setText(R.string.balance);
                            Objects.requireNonNull(title_5).setText(R.string.type);
                            Objects.requireNonNull(title_6).setText(R.string.permissions);
                            break;
                        case "add_employee":
                        case "update_employee":
                        case "delete_employee":
                            Objects.requireNonNull(title_1).setText(R.string.employee);
                            Objects.requireNonNull(title_2).setText(R.string.code);
                            Objects.requireNonNull(title_3).setText(R.string.designation);
                            Objects.requireNonNull(title_4).setText(R.string.salary);
                            Objects.requireNonNull(title_5).setText(R.string.balance);
                            break;
                        // Only the agent update labels all ten slots.
                        case "update_agent":
                            Objects.requireNonNull(title_1).setText(R.string.agent_name);
                            Objects.requireNonNull(title_2).setText(R.string.agent_name_bn);
                            Objects.requireNonNull(title_3).setText(R.string.district_en);
                            Objects.requireNonNull(title_4).setText(R.string.district_bn);
                            Objects.requireNonNull(title_5).setText(R.string.upazila_en);
                            Objects.requireNonNull(title_6).setText(R.string.upazila_bn);
                            Objects.requireNonNull(title_7).setText(R.string.address_en);
                            Objects.requireNonNull(title_8).setText(R.string.address_bn);
                            Objects.requireNonNull(title_9).setText(R.string.mobile_number);
                            Objects.requireNonNull(title_10).setText(R.string.balance);
                            break;
                    }

                    // Slot 1 is always filled, and its container is never toggled here. Its new
                    // value appears only when the type contains "update" and the two strings
                    // differ. For example, old "Shop" and new "Shop 2" on update_customer shows
                    // both, while add and delete entries show only the old text.
                    Objects.requireNonNull(old_1).setText(generalItem.getHistoryModel().getHistory_old_col_1());
                    if (!generalItem.getHistoryModel().getHistory_new_col_1().equals(generalItem.getHistoryModel().getHistory_old_col_1())
                            & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                        Objects.requireNonNull(new_1).setVisibility(View.VISIBLE);
                        new_1.setText(generalItem.getHistoryModel().getHistory_new_col_1());
                    }

                    // Slot 2 is shown whenever its old value is non-empty, even if it is
                    // unchanged. Slots 3 to 10 work differently and appear only when old and new
                    // differ.
                    if (!generalItem.getHistoryModel().getHistory_old_col_2().isEmpty()) {
                        Objects.requireNonNull(layout_2).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(old_2).setText(generalItem.getHistoryModel().getHistory_old_col_2());
                        if (!generalItem.getHistoryModel().getHistory_new_col_2().equals(generalItem.getHistoryModel().getHistory_old_col_2())
                                & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                            Objects.requireNonNull(new_2).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(new_2).setText(generalItem.getHistoryModel().getHistory_new_col_2());
                        }
                    }

                    // For slots 3 to 10 the outer test already requires old and new to differ, so
                    // the inner test reduces to whether the type contains "update". An unchanged
                    // value, such as the same address on update_customer, keeps the whole row
                    // hidden.
                    if (!generalItem.getHistoryModel().getHistory_old_col_3().equals(generalItem.getHistoryModel().getHistory_new_col_3())) {
                        Objects.requireNonNull(layout_3).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(old_3).setText(generalItem.getHistoryModel().getHistory_old_col_3());
                        if (!generalItem.getHistoryModel().getHistory_new_col_3().equals(generalItem.getHistoryModel().getHistory_old_col_3())
                                & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                            Objects.requireNonNull(new_3).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(new_3).setText(generalItem.getHistoryModel().getHistory_new_col_3());
                        }
                    }

                    if (!generalItem.getHistoryModel().getHistory_old_col_4().equals(generalItem.getHistoryModel().getHistory_new_col_4())) {
                        Objects.requireNonNull(layout_4).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(old_4).setText(generalItem.getHistoryModel().getHistory_old_col_4());
                        if (!generalItem.getHistoryModel().getHistory_new_col_4().equals(generalItem.getHistoryModel().getHistory_old_col_4())
                                & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                            Objects.requireNonNull(new_4).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(new_4).setText(generalItem.getHistoryModel().getHistory_new_col_4());
                        }
                    }

                    // Slot 5 holds the discount for customer entries, so both of its values go
                    // through MainHelper.formatter with "special" and 1. Every other type shows
                    // slot 5 as stored.
                    switch (generalItem.getHistoryModel().getHistory_type()) {
                        case "add_customer":
                        case "update_customer":
                        case "delete_customer":
                            if (!generalItem.getHistoryModel().getHistory_old_col_5().equals(generalItem.getHistoryModel().getHistory_new_col_5())) {
                                Objects.requireNonNull(layout_5).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(old_5).setText(MainHelper.formatter("special", 1, generalItem.getHistoryModel().getHistory_old_col_5()));
                                if (!generalItem.getHistoryModel().getHistory_new_col_5().equals(generalItem.getHistoryModel().getHistory_old_col_5())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_5).setVisibility(View.VISIBLE);
                                    Objects.requireNonNull(new_5).setText(MainHelper.formatter("special", 1, generalItem.getHistoryModel().getHistory_new_col_5()));
                                }
                            }
                            break;
                        default:
                            if (!generalItem.getHistoryModel().getHistory_old_col_5().equals(generalItem.getHistoryModel().getHistory_new_col_5())) {
                                Objects.requireNonNull(layout_5).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(old_5).setText(generalItem.getHistoryModel().getHistory_old_col_5());
                                if (!generalItem.getHistoryModel().getHistory_new_col_5().equals(generalItem.getHistoryModel().getHistory_old_col_5())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_5).setVisibility(View.VISIBLE);
                                    Objects.requireNonNull(new_5).setText(generalItem.getHistoryModel().getHistory_new_col_5());
                                }
                            }
                            break;
                    }

                    // Defaults for the balance texts. They are filled only for customer, lender
                    // and supplier entries.
                    String new_6_value = "0";
                    String old_6_text = "";
                    String new_6_text = "";

                    switch (generalItem.getHistoryModel().getHistory_type()) {
                        case "add_lender":
                        case "update_lender":
                        case "delete_lender":
                        case "add_supplier":
                        case "update_supplier":
                        case "delete_supplier":
                            // An empty new balance is replaced by "0" so that Double.parseDouble
                            // below doesn't throw. The old balance gets no such default and must
                            // parse as a number.
                            if (generalItem.getHistoryModel().getHistory_new_col_6().isEmpty()) {
                                new_6_value = "0";
                            } else {
                                new_6_value = generalItem.getHistoryModel().getHistory_new_col_6();
                            }

                            // For lenders and suppliers, a negative balance is shown with the owed
                            // string and its absolute value, and a non-negative one with the debts
                            // string. For example, old "-250" gives owed plus formatter("special",
                            // 2, "250.0"), since String.valueOf on a double keeps the ".0".
                            if (Double.parseDouble(generalItem.getHistoryModel().getHistory_old_col_6()) < 0) {
                                old_6_text = context.getString(R.string.owed) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(generalItem.getHistoryModel().getHistory_old_col_6()) * -1));
                            } else {
                                old_6_text = context.getString(R.string.debts) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(generalItem.getHistoryModel().getHistory_old_col_6())));
                            }

                            // Both texts are computed before the visibility test, so the parsing
                            // runs even when slot 6 ends up hidden.
                            if (Double.parseDouble(new_6_value) < 0) {
                                new_6_text = context.getString(R.string.owed) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(new_6_value) * -1));
                            } else {
                                new_6_text = context.getString(R.string.debts) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(new_6_value)));
                            }

                            // Visibility compares the raw strings, not the parsed numbers, so
                            // "100" and "100.0" count as a change.
                            if (!generalItem.getHistoryModel().getHistory_old_col_6().equals(generalItem.getHistoryModel().getHistory_new_col_6())) {
                                Objects.requireNonNull(layout_6).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(old_6).setText(old_6_text);
                                if (!generalItem.getHistoryModel().getHistory_new_col_6().equals(generalItem.getHistoryModel().getHistory_old_col_6())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_6).setVisibility(View.VISIBLE);
                                    Objects.requireNonNull(new_6).setText(new_6_text);
                                }
                            }
                            break;

                        // Customers use the opposite wording: a negative balance reads as debts
                        // and a non-negative one as owed. For example, new "-40" gives debts plus
                        // formatter("special", 2, "40.0"), whereas for a supplier the same value
                        // reads as owed.
                        case "add_customer":
                        case "update_customer":
                        case "delete_customer":

                            if (generalItem.getHistoryModel().getHistory_new_col_6().isEmpty()) {
                                new_6_value = "0";
                            } else {
                                new_6_value = generalItem.getHistoryModel().getHistory_new_col_6();
                            }

                            if (Double.parseDouble(generalItem.getHistoryModel().getHistory_old_col_6()) < 0) {
                                old_6_text = context.getString(R.string.debts) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(generalItem.getHistoryModel().getHistory_old_col_6()) * -1));
                            } else {
                                old_6_text = context.getString(R.string.owed) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(generalItem.getHistoryModel().getHistory_old_col_6())));
                            }

                            if (Double.parseDouble(new_6_value) < 0) {
                                new_6_text = context.getString(R.string.debts) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(new_6_value) * -1));
                            } else {
                                new_6_text = context.getString(R.string.owed) +
                                        " " + MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(new_6_value)));
                            }

                            if (!generalItem.getHistoryModel().getHistory_old_col_6().equals(generalItem.getHistoryModel().getHistory_new_col_6())) {
                                Objects.requireNonNull(layout_6).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(old_6).setText(old_6_text);
                                if (!generalItem.getHistoryModel().getHistory_new_col_6().equals(generalItem.getHistoryModel().getHistory_old_col_6())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_6).setVisibility(View.VISIBLE);
                                    Objects.requireNonNull(new_6).setText(new_6_text);
                                }
                            }
                            break;

                        // All other entity types show slot 6 as stored, with no number parsing.
                        default:
                            if (!generalItem.getHistoryModel().getHistory_old_col_6().equals(generalItem.getHistoryModel().getHistory_new_col_6())) {
                                Objects.requireNonNull(layout_6).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(old_6).setText(generalItem.getHistoryModel().getHistory_old_col_6());
                                if (!generalItem.getHistoryModel().getHistory_new_col_6().equals(generalItem.getHistoryModel().getHistory_old_col_6())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_6).setVisibility(View.VISIBLE);
                                    Objects.requireNonNull(new_6).setText(generalItem.getHistoryModel().getHistory_new_col_6());
                                }
                            }
                            break;
                    }

                    switch (generalItem.getHistoryModel().getHistory_type()) {
                        case "add_customer":
                        case "update_customer":
                        case "delete_customer":
                        case "add_lender":
                        case "update_lender":
                        case "delete_lender":
                        case "add_supplier":
                        case "update_supplier":
                        case "delete_supplier":
                            // For these types slot 7 holds the send_sms flag. "1" shows the on
                            // string, and any other value, including an empty one, shows the off
                            // string.
                            if (!generalItem.getHistoryModel().getHistory_old_col_7().equals(generalItem.getHistoryModel().getHistory_new_col_7())) {
                                Objects.requireNonNull(layout_7).setVisibility(View.VISIBLE);

                                if (generalItem.getHistoryModel().getHistory_old_col_7().equals("1")) {
                                    Objects.requireNonNull(old_7).setText(R.string.on);
                                } else {
                                    Objects.requireNonNull(old_7).setText(R.string.off);
                                }

                                if (!generalItem.getHistoryModel().getHistory_new_col_7().equals(generalItem.getHistoryModel().getHistory_old_col_7())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_7).setVisibility(View.VISIBLE);
                                    if (generalItem.getHistoryModel().getHistory_new_col_7().equals("1")) {
                                        Objects.requireNonNull(new_7).setText(R.string.on);
                                    } else {
                                        Objects.requireNonNull(new_7).setText(R.string.off);
                                    }
                                }
                            }
                            break;
                        // Other types show slot 7's strings as stored.
                        default:
                            if (!generalItem.getHistoryModel().getHistory_old_col_7().equals(generalItem.getHistoryModel().getHistory_new_col_7())) {
                                Objects.requireNonNull(layout_7).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(old_7).setText(generalItem.getHistoryModel().getHistory_old_col_7());
                                if (!generalItem.getHistoryModel().getHistory_new_col_7().equals(generalItem.getHistoryModel().getHistory_old_col_7())
                                        & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                                    Objects.requireNonNull(new_7).setVisibility(View.VISIBLE);
                                    Objects.requireNonNull(new_7).setText(generalItem.getHistoryModel().getHistory_new_col_7());
                                }
                            }
                            break;
                    }

                    // Slots 8 to 10 follow the plain rule with stored strings. They are labelled
                    // only for product entries (8 and 9) and agent entries (8 to 10).
                    if (!generalItem.getHistoryModel().getHistory_old_col_8().equals(generalItem.getHistoryModel().getHistory_new_col_8())) {
                        Objects.requireNonNull(layout_8).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(old_8).setText(generalItem.getHistoryModel().getHistory_old_col_8());
                        if (!generalItem.getHistoryModel().getHistory_new_col_8().equals(generalItem.getHistoryModel().getHistory_old_col_8())
                                & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                            Objects.requireNonNull(new_8).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(new_8).setText(generalItem.getHistoryModel().getHistory_new_col_8());
                        }
                    }

                    if (!generalItem.getHistoryModel().getHistory_old_col_9().equals(generalItem.getHistoryModel().getHistory_new_col_9())) {
                        Objects.requireNonNull(layout_9).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(old_9).setText(generalItem.getHistoryModel().getHistory_old_col_9());
                        if (!generalItem.getHistoryModel().getHistory_new_col_9().equals(generalItem.getHistoryModel().getHistory_old_col_9())
                                & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                            Objects.requireNonNull(new_9).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(new_9).setText(generalItem.getHistoryModel().getHistory_new_col_9());
                        }
                    }

                    if (!generalItem.getHistoryModel().getHistory_old_col_10().equals(generalItem.getHistoryModel().getHistory_new_col_10())) {
                        Objects.requireNonNull(layout_10).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(old_10).setText(generalItem.getHistoryModel().getHistory_old_col_10());
                        if (!generalItem.getHistoryModel().getHistory_new_col_10().equals(generalItem.getHistoryModel().getHistory_old_col_10())
                                & generalItem.getHistoryModel().getHistory_type().contains("update")) {
                            Objects.requireNonNull(new_10).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(new_10).setText(generalItem.getHistoryModel().getHistory_new_col_10());
                        }
                    }

                    // The creation time is shown through MainHelper.dateTimeFormatter.
                    Objects.requireNonNull(date_time).setText(MainHelper.dateTimeFormatter(generalItem.getHistoryModel().getHistory_created_at()));

                    // A deletion entry whose deleted item id is not "0" gets an active restore
                    // button. Non-deletion entries leave the button at its layout default.
                    if (generalItem.getHistoryModel().getHistory_type().contains("delete") & !generalItem.getHistoryModel().getHistory_deleted_item_id().equals("0")) {
                        Objects.requireNonNull(restore).setVisibility(View.VISIBLE);
                    } else if (generalItem.getHistoryModel().getHistory_type().contains("delete") & generalItem.getHistoryModel().getHistory_deleted_item_id().equals("0")) {
                        // Id "0" is the value a successful restore writes back below, so reopening
                        // a restored entry shows the button grey, disabled and labelled restored.
                        Objects.requireNonNull(restore).setVisibility(View.VISIBLE);
                        Objects.requireNonNull(restore).setBackgroundColor(context.getResources().getColor(R.color.grey));
                        restore.setEnabled(false);
                        restore.setText(R.string.restored);
                    }

                    // The close listener can be attached after show because the views from
                    // setContentView already exist.
                    dialog.show();

                    Objects.requireNonNull(close).setOnClickListener(v1 -> dialog.dismiss());

                    // Opening an entry authored by someone else while its status is "0" changes it
                    // to "2" in the model, in the SQLite row and in the row colour. The model
                    // update keeps the next bind from painting the row grey again. Entries
                    // authored by the current user_id are left unchanged.
                    if (generalItem.getHistoryModel().getHistory_status().equals("0")
                            & !generalItem.getHistoryModel().getHistory_by_id().equals(user_id)) {
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                        generalItem.getHistoryModel().setHistory_status("2");
                        mySQLiteHelper.updateHistoryStatus(generalItem.getHistoryModel().getHistory_id(), "2");
                    }

                    // Restore flow: the user confirms in an AlertDialog, then a non-cancellable
                    // progress dialog stays up while the POST is in flight.
                    Objects.requireNonNull(restore).setOnClickListener(v12 -> {
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(context.getString(R.string.please_wait));
                        progressDialog.setCancelable(false);

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // The empty handler is enough because AlertDialog buttons dismiss the
                        // dialog themselves.
                        alert.setNegativeButton(R.string.cancel, (dialog1, which) -> {

                        });
                        alert.setPositiveButton(R.string.restore, (dialog1, which) -> {
                            // Shown before the request is queued; both Volley callbacks dismiss
                            // it.
                            progressDialog.show();
                            // Volley delivers both listeners on the main thread, so they can
                            // change views and show toasts directly.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.RESTORE, response -> {

                                try {
                                    JSONObject object = new JSONObject(response);
                                    // Success is any "message" containing "success". A missing
                                    // "message" or "result" key throws a JSONException, which is
                                    // printed, and the progress dialog is still dismissed after
                                    // the catch.
                                    if (object.getString("message").contains("success")) {
                                        // The "result" string is routed to the DataSyncHelper
                                        // setter for the deleted entity's group. Deletion types
                                        // without a case, such as delete_user, skip this step but
                                        // still go through the success steps below.
                                        switch (generalItem.getHistoryModel().getHistory_type()) {
                                            case "delete_customer":
                                            case "delete_supplier":
                                            case "delete_lender":
                                                dataSyncHelper.setCSL(object.getString("result"));
                                                break;

                                            case "delete_type":
                                            case "delete_brand":
                                            case "delete_category":
                                                dataSyncHelper.setTBC(object.getString("result"));
                                                break;

                                            case "delete_product":
                                                dataSyncHelper.setProduct(object.getString("result"));
                                                break;

                                            case "delete_employee":
                                                dataSyncHelper.setEmployee(object.getString("result"));
                                                break;

                                            case "delete_bank":
                                                dataSyncHelper.setBankAccount(object.getString("result"));
                                                break;
                                        }


                                        Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                        // The SQLite record is updated first. Then the in-memory
                                        // deleted id becomes "0", so a later bind or reopening of
                                        // this entry shows the restored state instead of an active
                                        // button.
                                        mySQLiteHelper.setRestoreInfo(generalItem.getHistoryModel().getHistory_id());
                                        generalItem.getHistoryModel().setHistory_deleted_item_id("0");
                                        Objects.requireNonNull(restore).setBackgroundColor(context.getResources().getColor(R.color.grey));
                                        restore.setEnabled(false);
                                        restore.setText(R.string.restored);
                                        // Rebinds every row. The open sheet's button was already
                                        // updated directly above.
                                        notifyDataSetChanged();
                                    } else {
                                        // A reply without "success" keeps the button active, so
                                        // the user can confirm again.
                                        Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A parse failure shows no toast; only the progress dialog is
                                    // closed below.
                                    e.printStackTrace();
                                }

                                progressDialog.dismiss();
                            }, error -> {
                                // The connectivity check only picks which message to show; the
                                // request is not retried.
                                progressDialog.dismiss();
                                if (isNetworkConnected()) {
                                    Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                                }
                            }) {
                                // Volley calls getParams when it builds the request body, so the
                                // values are read from the model and fields at send time, not when
                                // the request object is created.
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<>();
                                    // This is the id stored in the entry. After a successful
                                    // restore it becomes "0", and the button is disabled at the
                                    // same time.
                                    map.put("deleted_id", generalItem.getHistoryModel().getHistory_deleted_item_id());
                                    map.put("deleted_type", generalItem.getHistoryModel().getHistory_type());
                                    map.put("user_name", user_name);
                                    map.put("user_name_bn", user_name_bn);
                                    map.put("agent_id", agent_id);
                                    map.put("history_id", generalItem.getHistoryModel().getHistory_id());
                                    return map;
                                }
                            };

                            // One request queue is created on the first restore and reused.
                            // setShouldCache(false) keeps the response out of Volley's cache.
                            if (requestQueue == null) {
                                requestQueue = Volley.newRequestQueue(context);
                            }

                            stringRequest.setShouldCache(false);
                            requestQueue.add(stringRequest);
                        });

                        AlertDialog dialog1 = alert.create();
                        // Touching outside doesn't cancel the dialog, so the user must pick one of
                        // its buttons.
                        dialog1.setCanceledOnTouchOutside(false);

                        dialog1.setTitle(context.getString(R.string.restore_it));
                        dialog1.show();
                    });

                });

                break;

            case 0:
                DateViewHolder viewHolder2 = (DateViewHolder) holder;
                // The pattern gives a two-digit day, the full month name and a four-digit year.
                // With no locale argument it uses the default locale that setLocale changed, so
                // the month name follows the chosen language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

                DateItem dateItem = (DateItem) consolidatedList.get(position);
                viewHolder2.date.setText(sdf.format(dateItem.getDate()));
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here becomes the viewType passed to onCreateViewHolder, and is read
        // back through holder.getItemViewType() in onBindViewHolder.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so after setData(null) the RecyclerView asks for no views
        // instead of failing in getItemViewType.
        return consolidatedList != null ? consolidatedList.size() : 0;
    }

    /**
     * Keeps the caller's list reference and refreshes all rows at once, with no per-item change
     * events.
     */
    public void setData(List<ListItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();
    }

    /**
     * Holds the two text views of a log row. The click listener and the background are set on
     * itemView during binding, not here.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        protected TextView historyBy, historyType;

        public GeneralViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused across binds.
            historyBy = itemView.findViewById(R.id.history_by);
            historyType = itemView.findViewById(R.id.history_type);
        }
    }

    /**
     * Holder for date headers, created for viewType 0.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        protected TextView date;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.row_date);
        }
    }


    // Language Setting
    public void setLocale(String lang) {
        // Locale.setDefault changes the process-wide default, which also drives the
        // SimpleDateFormat used for the date headers.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        // After this, getString and setText(resource id) calls on this context resolve in the
        // chosen language, which is why the constructor calls loadLocale before any binding.
        res.updateConfiguration(conf, dm);

        // Saves the code so that the next loadLocale returns the same language.
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads "lang" with "bn" as the default when nothing was saved, then applies it through
     * setLocale, which also writes the same value back.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }


    /**
     * Called only from the Volley error listener, to choose between the generic error message and
     * the no-connection message.
     */
    private boolean isNetworkConnected() {
        //Return true if network is present
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is called twice. A null result makes the method return false before
        // isConnected is reached.
        return (connectivityManager.getActiveNetworkInfo() != null)
                && (connectivityManager.getActiveNetworkInfo().isConnected());
    }

}
