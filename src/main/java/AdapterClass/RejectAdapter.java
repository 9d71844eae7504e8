/*
 * Shows transactions in a RecyclerView, one row per TransactionModel, with its code, entry name,
 * total with a currency suffix, and date-time. The constructor reads the saved "lang" setting from
 * "settings" and applies it to the app resources, so lang is set before any row binds. Each bind
 * reads the role and permission strings from "userInfo" to decide whether the row's extra layout
 * shows. A tap opens RejectDetails with the row's fields as extras, and setData replaces the whole
 * list.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.TransactionModel;

import android.content.Context;
import android.content.Intent;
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
import com.teldano.hishaab.RejectDetails;

import java.util.List;
import java.util.Locale;

public class RejectAdapter extends RecyclerView.Adapter<RejectAdapter.MyViewHolder> {

    /**
     * The caller's list is held by reference: setData swaps it, and getItemCount and
     * onBindViewHolder read it directly.
     */
    private List<TransactionModel> list;
    private Context context;
    private LayoutInflater inflater;
    private String lang;
    private SharedPreferences sharedPreferences;

    private SharedPreferences sp_info;
    private String user_type, permissions;


    /**
     * Building the adapter also writes the saved language back and applies it, because loadLocale
     * calls setLocale.
     */
    public RejectAdapter(List<TransactionModel> list, Context context) {
        this.list = list;
        this.context = context;

        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater field is replaced with one taken from the parent's context, so the one made
        // in the constructor is used only until the first row is created.
        View view = (inflater = LayoutInflater.from(parent.getContext())).inflate(R.layout.row_reject,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // These preferences are read on every bind, so a changed role or permission string shows
        // as soon as a row is rebound.
        sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        user_type = sp_info.getString("user_type", "user");
        permissions = sp_info.getString("permissions", "0");

        final TransactionModel model = list.get(position);

        holder.code.setText(MainHelper.formatter("regular", -1, model.getTrans_code()));
        // Only "bn" picks the Bengali name; "en" or any other saved value shows the English name.
        if (lang.equals("bn"))
          holder.by.setText(model.getTrans_by_name_bn());
        else
            holder.by.setText(model.getTrans_by_name());

        holder.value.setText(MainHelper.formatter("special", 2, model.getTrans_total())+" "+context.getString(R.string.tk));
        holder.date_time.setText(MainHelper.dateTimeFormatter(model.getTrans_date_time()));

        // The row layout is visible when user_type is exactly "admin" or when the permissions
        // string contains a '1' anywhere. For example, a "user" with "0" hides it, and a "user"
        // with "101" shows it.
        if (user_type.equals("admin") | permissions.contains("1"))
            holder.layout.setVisibility(View.VISIBLE);
        else
            holder.layout.setVisibility(View.GONE);

        // The listener holds the model from this bind, and each rebind replaces it, so a tap
        // always opens the item now shown.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, RejectDetails.class);
            intent.putExtra("id_trans", model.getId_trans());
            intent.putExtra("trans_id", model.getTrans_id());
            intent.putExtra("by_id", model.getTrans_by_id());
            // Both name variants are passed so the details screen can choose one by language.
            intent.putExtra("by", model.getTrans_by_name());
            intent.putExtra("by_bn", model.getTrans_by_name_bn());
            intent.putExtra("date_time", model.getTrans_date_time());
            intent.putExtra("total", model.getTrans_total());
            intent.putExtra("note", model.getTrans_note());

            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView code, by, value, date_time;
        private final LinearLayout layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            code = itemView.findViewById(R.id.code);
            by = itemView.findViewById(R.id.entry_by);
            value = itemView.findViewById(R.id.value);
            date_time = itemView.findViewById(R.id.date_time);
            layout = itemView.findViewById(R.id.tp_layout);
        }
    }


    /**
     * The new list is not diffed: notifyDataSetChanged redraws every row.
     */
    public void setData(List<TransactionModel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    //Language setup section
    public void setLocale(String lang) {
        // Sets the JVM default locale and the resources configuration, then saves the code under
        // "lang". The lang field is not changed here; only loadLocale sets it.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        //saving data to shared preference
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // "bn" is used when nothing is saved yet, and setLocale then saves that value back.
        String Language = sharedPreferences.getString("lang", "bn");
        lang = Language;
        setLocale(Language);
    }
}
