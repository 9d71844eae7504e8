/*
 * Lists referred entries as numbered rows with a name and a date, using a single view type. The
 * constructor applies the saved language and keeps it in lang, which picks the field shown as the
 * name.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.SingleItemModel;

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

public class ReferenceAdapter extends RecyclerView.Adapter<ReferenceAdapter.MyViewHolder> {

    private List<SingleItemModel> list;
    private Context context;
    private LayoutInflater inflater;
    private SharedPreferences sharedPreferences;
    private String lang;


    /**
     * Non-static inner class, so each holder keeps a reference to the adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView slNo,name,date;

        public MyViewHolder(View view) {
            super(view);
            slNo = (TextView) view.findViewById(R.id.sl_no);
            name = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public ReferenceAdapter(List<SingleItemModel> list, Context context) {
        this.list = list;
        this.context = context;

        // Exceptions are printed and swallowed. lang is set twice, first in loadLocale and then
        // here, both from the same preference.
        try {
            loadLocale();
            this.inflater = LayoutInflater.from(context);
            sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            lang = sharedPreferences.getString("lang","bn");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_reference, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        SingleItemModel singleItem = list.get(position);

        // Serial numbers are one-based: position 0 shows the formatted "1".
        holder.slNo.setText(MainHelper.formatter("regular",-1,String.valueOf(position+1)));

        // When lang is "bn" the row shows getName, otherwise getId.
        if (lang.equals("bn")){
            holder.name.setText(singleItem.getName());
        }else {
            holder.name.setText(singleItem.getId());
        }

        // The date column is filled from getBalance through dateFormatter.
        holder.date.setText(MainHelper.dateFormatter(singleItem.getBalance()));

    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list must be non-null.
        return list.size();
    }

    /**
     * Same global locale update as the other adapters; it also refreshes the sharedPreferences
     * field.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        this.lang = language;
        setLocale(language);
    }
}
