/*
 * Binds expense items into the nested list of an expense row, showing a 1-based serial number, the
 * amount formatted to two places and a localized item name. On construction it re-applies the
 * saved language from "settings" so that getString returns text in that language. Each stored item
 * label, which may be in either of two spellings, is mapped to a string resource.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.ExpensesItemModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.util.List;
import java.util.Locale;

public class ExpensesItemAdapter extends RecyclerView.Adapter<ExpensesItemAdapter.MyViewHolder> {

    /**
     * Set once from the caller and read by position; the adapter has no method to replace it.
     */
    private final List<ExpensesItemModel> itemList;
    private final Context context;
    private LayoutInflater inflater;

    public ExpensesItemAdapter(List<ExpensesItemModel> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
        // Locale or inflater failures are only printed, and the adapter is still constructed.
        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class, since it only looks up the three row views and needs no adapter state.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView amount, slNo, name;

        public MyViewHolder(View view) {
            super(view);
            slNo = view.findViewById(R.id.expenses_item_sl_no);
            name = view.findViewById(R.id.expenses_item_name);
            amount = view.findViewById(R.id.expenses_item_amount);
        }
    }

    @NonNull
    @Override
    public ExpensesItemAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_expenses_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpensesItemAdapter.MyViewHolder holder, int position) {
        ExpensesItemModel request = itemList.get(position);
        // Serial numbers start at 1: position 0 is shown as "1".
        holder.slNo.setText(MainHelper.formatter("regular", -1, String.valueOf(position + 1)));
        holder.amount.setText(MainHelper.formatter("special", 2, request.getExp_amount()));
        // Stays empty when the label matches no case, so an unknown label shows a blank name.
        String itemName = "";
        // Each pair of cases maps the English label and its other spelling to the same resource;
        // for example, "Salary" shows R.string.salary in the current language.
        switch (request.getExp_item()) {
            case "Labour bill":
            case "লেবার বিল":
                itemName = context.getString(R.string.labour_bill);
                break;

            case "Others":
            case "অন্যান্য":
                itemName = context.getString(R.string.others);
                break;

            case "Salary":
            case "বেতন":
                itemName = context.getString(R.string.salary);
                break;

            case "Store rent":
            case "\u09a6\u09cb\u0995\u09be\u09a8 \u09ad\u09be\u09a1\u09bc\u09be":
                itemName = context.getString(R.string.store_rent);
                break;

            case "\u09b7\u09cd\u099f\u09c7\u09b6\u09a8\u09be\u09b0\u09c0":
            case "Stationery":
                itemName = context.getString(R.string.stationery);
                break;

            case "Transport":
            case "পরিবহন":
                itemName = context.getString(R.string.transport);
                break;

            case "\u09ac\u09bf\u09a6\u09cd\u09af\u09c1\u09ce \u09ac\u09bf\u09b2":
            case "Electricity bill":
                itemName = context.getString(R.string.electric_bill);
                break;

            case "অনুদান":
            case "Donations":
                itemName = context.getString(R.string.donations);
                break;

            case "Breakfast":
            case "নাস্তা":
                itemName = context.getString(R.string.breakfast);
                break;

            case "Travels":
            case "\u09af\u09be\u09a4\u09be\u09df\u09be\u09a4":
                itemName = context.getString(R.string.travels);
                break;
        }

        holder.name.setText(itemName);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Same steps as ExpensesAdapter.setLocale: updates the default locale and resources, then
     * saves the code under "lang".
     */
    public void setLocale(String s) {
        Locale locale = new Locale(s);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", s);
        editor.apply();
    }

    /**
     * Falls back to "bn" when "settings" holds no language, and saves that value back through
     * setLocale.
     */
    public void loadLocale() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);
    }
}
