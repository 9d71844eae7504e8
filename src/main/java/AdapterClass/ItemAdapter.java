/*
 * Lists the line items of a transaction: code, numbered name, brand, category, quantity with any
 * bonus, per-unit rate and total value. The transaction type given at construction, together with
 * the user type and permissions read from "userInfo", decides whether the purchase-price section
 * shows on purchase and purchase-return lists. The rate is not stored; each bind derives it by
 * dividing value by quantity.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.ItemModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.util.List;
import java.util.Locale;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {

    private List<ItemModel> itemList;
    private Context context;
    private LayoutInflater inflater;
    private String trans_type;
    private String user_type, permissions;

    private SharedPreferences sp_info;

    /**
     * The defaults are "user" and "0", so when nothing is saved the purchase-price section stays
     * hidden.
     */
    public ItemAdapter(List<ItemModel> itemList, Context context, String trans_type) {
        this.itemList = itemList;
        this.context = context;
        this.trans_type = trans_type;
        try {
            loadLocale();
            this.inflater = LayoutInflater.from(context);
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_type = sp_info.getString("user_type", "user");
            permissions = sp_info.getString("permissions", "0");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_item_details, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ItemModel itemModel = itemList.get(position);

        holder.code.setText(itemModel.getItem_code());
        // Rows are numbered from 1, so position 0 shows the formatted "1", a dot, then the item
        // name.
        holder.name.setText(MainHelper.formatter("regular", -1, String.valueOf(position + 1))
                + ". " + itemModel.getItem_name());
        holder.brand.setText(itemModel.getItem_brand());
        holder.category.setText(itemModel.getItem_category());
        // The bonus is compared as the exact string "0", so any other text, even "0.0", takes the
        // bracketed form. For example, quantity 10 with bonus 2 gives "(", formatted 10, "+",
        // formatted 2, ") " and then the unit.
        if (itemModel.getItem_bonus_quantity().equals("0"))
            holder.quantity.setText(MainHelper.formatter("special", 1, itemModel.getItem_quantity())
                    + " " + itemModel.getItem_unit());
        else
            holder.quantity.setText("(" + MainHelper.formatter("special", 1, itemModel.getItem_quantity())
                    + "+" + MainHelper.formatter("special", 1, itemModel.getItem_bonus_quantity())
                    + ") " + itemModel.getItem_unit());


        // Purchase prices are shown only to admins or users holding a permission
        if (trans_type.equals("Purchase") | trans_type.equals("PurchaseReturn")) {
            // The single | evaluates both sides but gives the same result as ||.
            // permissions.contains("1") matches any string holding the character 1, so "10" or
            // "21" also qualify.
            if (user_type.equals("admin") | permissions.contains("1"))
                holder.item_tp_layout.setVisibility(View.VISIBLE);
            else
                holder.item_tp_layout.setVisibility(View.GONE);
        }

        // Both strings are parsed as doubles, so a non-numeric string throws
        // NumberFormatException, while a zero quantity yields Infinity or NaN. For example, value
        // "250" over quantity "10" gives 25.0, which reaches the formatter as "25.0".
        Double rate = Double.parseDouble(itemModel.getItem_value()) / Double.parseDouble(itemModel.getItem_quantity());
        holder.rate.setText(context.getString(R.string.rate) + " : " +
                MainHelper.formatter("special", 2, String.valueOf(rate)) + " " + context.getString(R.string.tk));

        // The stored total is shown with the same formatter mode and digit argument as the rate.
        holder.value.setText(context.getString(R.string.value) + " : " +
                MainHelper.formatter("special", 2, itemModel.getItem_value()) + " " + context.getString(R.string.tk));

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView code, name, brand, category, quantity, value, rate;
        private final LinearLayout item_tp_layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.item_code);
            name = itemView.findViewById(R.id.item_name);
            brand = itemView.findViewById(R.id.item_brand);
            category = itemView.findViewById(R.id.item_category);
            quantity = itemView.findViewById(R.id.item_quantity);
            value = itemView.findViewById(R.id.item_value);
            rate = itemView.findViewById(R.id.item_rate);
            item_tp_layout = itemView.findViewById(R.id.item_tp_layout);
        }
    }

    /**
     * Uses the same locale routine as the other adapters, but with a local preferences object
     * instead of a field.
     */
    public void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", localeName);
        editor.apply();
    }

    /**
     * The code is kept only long enough to apply it; no field holds it, because binding here does
     * not depend on the language.
     */
    public void loadLocale() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }
}
