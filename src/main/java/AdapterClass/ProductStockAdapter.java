/*
 * Fills a RecyclerView with a product's stock history, where each list item is either a date
 * header (view type 0) or a stock entry (view type 1) whose text depends on its history type
 * string. The constructor applies the saved language to the app's resources and reads the user
 * role and permission strings from shared preferences. Binding later uses those values to decide
 * whether the rate field is shown. For entry rows, binding maps the type to a label, puts the
 * quantity in the in or out column and shows the new stock. It then attaches a click listener that
 * fills a bottom sheet with the entry's details. setData swaps the whole list and reapplies the
 * saved locale.
 */
package AdapterClass;

import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teldano.hishaab.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProductStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list of date headers and entries, replaced as a whole by setData; a null list yields
     * zero items.
     */
    private List<ListItem> consolidatedList;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * lang is the saved language read once in the constructor (default "bn") and picks which
     * entry-by name is shown. user_type and permissions default to "user" and "0" and control the
     * rate field in the detail sheet.
     */
    private String lang,user_type, permissions;


    public ProductStockAdapter(List<ListItem> consolidatedList, Context context) {
        this.consolidatedList = consolidatedList;
        this.context = context;

        // Any exception in these steps is printed and swallowed, leaving the fields assigned after
        // it unset.
        try {
            // Applying the locale first means strings fetched from the context later come from the
            // saved language's resources.
            loadLocale();
            this.inflater = LayoutInflater.from(context);
            SharedPreferences sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            lang = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang","bn");
            user_type = sp_info.getString("user_type","user");
            permissions = sp_info.getString("permissions","0");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holder for an entry row: type label, in quantity, out quantity and resulting stock.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        protected TextView type,in,out,stock;


        public GeneralViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.row_type);
            in = (TextView) itemView.findViewById(R.id.row_in);
            out = (TextView) itemView.findViewById(R.id.row_out);
            stock = (TextView) itemView.findViewById(R.id.row_stock);
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        protected TextView date;

        public DateViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.row_date);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // The inflater is taken from the parent on each call, replacing the one made in the
        // constructor.
        inflater = LayoutInflater.from(parent.getContext());

        // 1 = stock entry row, 0 = date header row
        switch (viewType) {

            case 1:
                View v = inflater.inflate(R.layout.row_stock_ledger, parent, false);
                holder = new GeneralViewHolder(v);

                break;

            case 0:
                View v1 = inflater.inflate(R.layout.row_date, parent, false);
                holder = new DateViewHolder(v1);

                break;

        }

        // Any view type other than 0 or 1 leaves holder null, so requireNonNull throws
        // NullPointerException here.
        return Objects.requireNonNull(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view type chooses the cast below, so an item reporting type 1 must be a GeneralItem
        // and one reporting 0 a DateItem, or a ClassCastException follows.
        int type = holder.getItemViewType();
        switch (type) {

            case 1:

                GeneralItem stockItem = (GeneralItem) consolidatedList.get(position);

                GeneralViewHolder generalViewHolder = (GeneralViewHolder) holder;

                // ---------- type ----------

                switch (stockItem.getProductStockModel().getPsh_type()) {
                    // A type not listed here clears the text, so the recycled view's label is not
                    // kept.
                    case "Sales":
                        generalViewHolder.type.setText(context.getString(R.string.sales));
                        break;
                    case "Purchase":
                        generalViewHolder.type.setText(context.getString(R.string.purchase));
                        break;
                    case "Initial stock":
                        generalViewHolder.type.setText(context.getString(R.string.initial_stock));
                        break;
                    case "Edited stock":
                        generalViewHolder.type.setText(context.getString(R.string.edited_stock));
                        break;
                    case "PurchaseReturn":
                        generalViewHolder.type.setText(context.getString(R.string.purchase_return));
                        break;
                    case "SalesReturn":
                        generalViewHolder.type.setText(context.getString(R.string.sales_return));
                        break;
                    case "Reject":
                        generalViewHolder.type.setText(context.getString(R.string.reject));
                        break;
                    default:
                        generalViewHolder.type.setText("");
                        break;
                }

                // ---------- amounts ----------

                switch (stockItem.getProductStockModel().getPsh_type()) {
                    // Each branch sets both columns because holders are reused, and a value left
                    // from another row would otherwise stay. Sales and Reject fill only the out
                    // column.
                    case "Sales":
                    case "Reject":

                        generalViewHolder.in.setText("");
                        generalViewHolder.out.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_quantity()));

                        break;

                    // Purchases fill the in column. A bonus is appended after a plus sign, so
                    // quantity "10" with bonus "2" shows the formatted 10, "+", then the formatted
                    // 2. Only the exact string "0" counts as no bonus.
                    case "Purchase":

                        generalViewHolder.out.setText("");

                        if (stockItem.getProductStockModel().getPsh_product_bonus_quantity().equals("0")){
                            generalViewHolder.in.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_quantity()));
                        }else {
                            generalViewHolder.in.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_quantity())+"+"+MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_bonus_quantity()));
                        }
                        break;

                    // Purchase returns use the same quantity-plus-bonus text as purchases, but in
                    // the out column.
                    case "PurchaseReturn":

                        generalViewHolder.in.setText("");

                        if (stockItem.getProductStockModel().getPsh_product_bonus_quantity().equals("0")){
                            generalViewHolder.out.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_quantity()));
                        }else {
                            generalViewHolder.out.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_quantity())+"+"+MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_bonus_quantity()));
                        }

                        break;

                    // Sales returns fill only the in column and show no bonus.
                    case "SalesReturn":

                        generalViewHolder.out.setText("");
                        generalViewHolder.in.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_quantity()));

                        break;

                    // Initial and edited stock, and any unknown type, show no movement; only the
                    // stock column below has a value.
                    case "Initial stock":
                    case "Edited stock":
                    default:

                        generalViewHolder.in.setText("");
                        generalViewHolder.out.setText("");

                        break;

                }

                // The stock column always shows the stock after this entry, whatever the type.
                generalViewHolder.stock.setText(MainHelper.formatter("special",1,stockItem.getProductStockModel().getPsh_product_new_stock()));

                //------------ on click ------------------

                holder.itemView.setOnClickListener(view -> {
                    // The listener is replaced on every bind and captures this row's item, so a
                    // recycled view opens the details of the entry it now shows. A new dialog is
                    // built per click, so visibility changes below never carry over to the next
                    // one.
                    final BottomSheetDialog productDialog = new BottomSheetDialog(context);
                    productDialog.setContentView(R.layout.bottom_sheet_dialog_psh);

                    ImageView closeBtn = (ImageView) productDialog.findViewById(R.id.txt_details_close);
                    TextView entryBy = (TextView) productDialog.findViewById(R.id.txt_psh_entry_by);
                    TextView time = (TextView) productDialog.findViewById(R.id.txt_psh_time);
                    TextView rate = (TextView) productDialog.findViewById(R.id.txt_psh_rate);
                    TextView code = (TextView) productDialog.findViewById(R.id.txt_psh_code);
                    TextView address = (TextView) productDialog.findViewById(R.id.txt_psh_address);
                    TextView name = (TextView) productDialog.findViewById(R.id.txt_psh_name);
                    TextView nameTitle = (TextView) productDialog.findViewById(R.id.txt_psh_name_title);
                    LinearLayout name_layout = (LinearLayout) productDialog.findViewById(R.id.psh_name_layout);
                    LinearLayout address_layout = (LinearLayout) productDialog.findViewById(R.id.psh_address_layout);
                    LinearLayout code_layout = (LinearLayout) productDialog.findViewById(R.id.psh_code_layout);
                    LinearLayout rate_layout = (LinearLayout) productDialog.findViewById(R.id.psh_rate_layout);


                    switch (stockItem.getProductStockModel().getPsh_type()){

                        case "Reject":
                        case "Initial stock":
                        case "Edited stock":

                            // The rate shows for admins or when the permissions string contains
                            // the character 1 anywhere. With the defaults "user" and "0" the rate
                            // row is hidden.
                            if (user_type.equals("admin") | permissions.contains("1")){
                                Objects.requireNonNull(rate).setText(MainHelper.formatter("special",2,stockItem.getProductStockModel().getPsh_product_tp()));
                            }else {
                                Objects.requireNonNull(rate_layout).setVisibility(View.GONE);
                            }

                            // For these types the name, address and code rows are hidden, though
                            // their text is still filled after the switch.
                            Objects.requireNonNull(name_layout).setVisibility(View.GONE);
                            Objects.requireNonNull(address_layout).setVisibility(View.GONE);
                            Objects.requireNonNull(code_layout).setVisibility(View.GONE);

                            break;

                        case "SalesReturn":
                        case "Sales":

                            // Sales rates are derived rather than read: value divided by quantity
                            // plus bonus. For value "500", quantity "4" and bonus "1" this gives
                            // 500 / 5 = 100.0, passed to the formatter as "100.0". Unlike
                            // purchases, this rate is shown to every user. Non-numeric strings
                            // make parseDouble throw NumberFormatException.
                            Objects.requireNonNull(rate).setText(MainHelper.formatter("special",2,String.valueOf(Double.parseDouble(stockItem.getProductStockModel().getPsh_product_value()) / (Double.parseDouble(stockItem.getProductStockModel().getPsh_product_quantity()) + Double.parseDouble(stockItem.getProductStockModel().getPsh_product_bonus_quantity())) )));

                            Objects.requireNonNull(nameTitle).setText(context.getString(R.string.customer_name));

                            break;

                        case "PurchaseReturn":
                        case "Purchase":

                            // Purchase rates use the stored tp value under the same
                            // admin-or-permission rule as above.
                            if (user_type.equals("admin") | permissions.contains("1")){
                                Objects.requireNonNull(rate).setText(MainHelper.formatter("special",2,stockItem.getProductStockModel().getPsh_product_tp()));
                            }else {
                                Objects.requireNonNull(rate_layout).setVisibility(View.GONE);
                            }

                            Objects.requireNonNull(nameTitle).setText(context.getString(R.string.supplier_name));

                            break;
                    }

                    // These run for every type after the switch; types not matched above keep the
                    // layout's default name title and visible rows.
                    Objects.requireNonNull(name).setText(stockItem.getProductStockModel().getTrans_for_name());
                    Objects.requireNonNull(address).setText(stockItem.getProductStockModel().getTrans_for_address());
                    Objects.requireNonNull(code).setText(MainHelper.formatter("regular",-1,stockItem.getProductStockModel().getTrans_for_code()));
                    Objects.requireNonNull(time).setText(MainHelper.timeFormatter(stockItem.getProductStockModel().getTrans_date_time()));

                    // The entry-by name follows the lang read in the constructor, not a later
                    // change to the saved setting.
                    if (lang.equals("bn")){
                        Objects.requireNonNull(entryBy).setText(stockItem.getProductStockModel().getTrans_by_name_bn());
                    }else {
                        Objects.requireNonNull(entryBy).setText(stockItem.getProductStockModel().getTrans_by_name());
                    }

                    productDialog.show();

                    // The close listener is attached after show() and only dismisses this dialog.
                    Objects.requireNonNull(closeBtn).setOnClickListener(view1 -> {
                        productDialog.dismiss();
                    });

                });

                break;

            case 0:

                // SimpleDateFormat without an explicit locale uses the default one, which
                // loadLocale sets, so the full month name between day and year follows the saved
                // language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                DateItem dateItem = (DateItem) consolidatedList.get(position);

                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                dateViewHolder.date.setText(""+sdf.format(dateItem.getDate()));

                break;

        }

    }


    /**
     * Delegates to the item's own type, which must be 0 or 1 to match onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return consolidatedList.get(position).getType();
    }


    @Override
    public int getItemCount() {
        // A null list reports zero items, so the RecyclerView binds nothing.
        if (consolidatedList != null) {
            return consolidatedList.size();
        }
        return 0;
    }

    /**
     * Keeps the given list reference and redraws every row. The locale is reapplied afterwards,
     * which changes resource strings but not the lang field read in the constructor.
     */
    public void setData(List<ListItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();
        loadLocale();
    }


    /**
     * Sets the JVM default locale and the resources' configuration to the given language code,
     * then saves it under "lang" in "settings"; apply() writes asynchronously. Both settings are
     * global, so other screens using these resources see the change.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads the saved language, "bn" if none, and passes it to setLocale, which writes the same
     * value back.
     */
    public void loadLocale() {
        String language = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", "bn");
        setLocale(language);
    }

}
