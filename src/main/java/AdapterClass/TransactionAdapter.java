/*
 * Binds a list of TransactionModel records to RecyclerView rows and opens DetailsActivity for a
 * tapped row. The constructor and setData both call loadLocale, which reads the "lang" setting
 * (default "bn") and passes it to setLocale. setLocale sets the process default Locale, updates
 * the context's resource configuration and writes the same value back to the settings.
 * onBindViewHolder reads "lang" again on every bind to choose the entry-by name. String resources
 * follow whatever configuration setLocale last applied.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.TransactionModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.DetailsActivity;
import com.teldano.hishaab.R;

import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<TransactionModel>list;
    private SharedPreferences sharedPreferences;

    /**
     * The list is held by reference, not copied. Changes to it show only after a notify call or
     * setData.
     */
    public TransactionAdapter(List<TransactionModel>list, Context context) {

        this.list = list;
        this.context = context;

        // Any exception from loading the locale or creating the inflater is printed and dropped,
        // and the adapter is still constructed.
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

        // Replaces the constructor's inflater with one from the parent's context, so rows are
        // inflated with the parent's theme.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_ssppr, parent, false);

        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("lang", "bn");

        TransactionModel model = list.get(position);

        holder.c_code.setText(MainHelper.formatter("regular",-1,model.getTrans_for_code()));
        holder.name.setText(model.getTrans_for_name());

        // Both branches set visibility because rows are recycled. A row whose address was hidden
        // for one record must be shown again for the next.
        if (model.getTrans_for_address().isEmpty()){
            holder.address.setVisibility(View.GONE);
        }else {
            holder.address.setText(model.getTrans_for_address());
            holder.address.setVisibility(View.VISIBLE);
        }

        // Sales returns and purchases are labelled as cash paid out. Sales and purchase returns
        // are labelled as cash received.
        switch (model.getTrans_type()) {
            case "SalesReturn", "Purchase"
                    -> holder.paymentType.setText(R.string.cash_payment);
            case "Sales", "PurchaseReturn"
                    -> holder.paymentType.setText(R.string.cash_receive);
        }

        switch (model.getTrans_type()) {
            case "SalesReturn"-> holder.byText.setText(R.string.sales_return_by);
            case "PurchaseReturn" -> holder.byText.setText(R.string.purchase_return_by);
            case "Sales" -> holder.byText.setText(R.string.sales_by);
            case "Purchase" -> holder.byText.setText(R.string.purchase_by);
        }

        holder.t_code.setText(MainHelper.formatter("regular",-1,model.getTrans_code()));
        // Each amount is formatted and then followed by a space and the localized currency label.
        holder.value.setText(MainHelper.formatter("regular",-2,model.getTrans_total()) +
                " " + context.getString(R.string.tk));
        holder.payment.setText(MainHelper.formatter("regular",-2,model.getTrans_paid_amount()) +
                " " + context.getString(R.string.tk));
        // Date and time come from the same timestamp and are placed on two lines.
        holder.date.setText(MainHelper.dateFormatter(model.getTrans_date_time()) + "\n" +
                MainHelper.timeFormatter(model.getTrans_date_time()));

        // The Bengali name is set first and is replaced only for "en", so any other language value
        // shows the Bengali name.
        holder.by.setText(model.getTrans_by_name_bn());

        if (lang.equals("en")){
            holder.by.setText(model.getTrans_by_name());
        }


        // Any "1" in the SMS field shows the failed-SMS icon. Otherwise the icon is cleared so a
        // recycled row does not keep it.
        if (model.getTrans_sms().contains("1")){
            holder.sms.setImageResource(R.drawable.ic_sms_failed);
        }else {
            holder.sms.setImageDrawable(null);
        }

        // The lambda captures this bind's model, so the extras always match the record the row
        // last showed.
        holder.itemView.setOnClickListener(view -> {

            Intent intent = new Intent(context, DetailsActivity.class);
            intent.putExtra("id_trans",model.getId_trans());
            intent.putExtra("trans_id",model.getTrans_id());
            intent.putExtra("trans_type",model.getTrans_type());
            context.startActivity(intent);

        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps in a new list, redraws all rows, then reapplies the stored locale.
     */
    public void setData(List<TransactionModel> list){
        this.list = list;
        notifyDataSetChanged();
        loadLocale();
    }

    /**
     * Looks up the row views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{

        private final TextView c_code,name,address,t_code,value,date
                ,payment,by,byText,paymentType;
        private final ImageView sms;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            c_code = itemView.findViewById(R.id.row_customer_code);
            name = itemView.findViewById(R.id.row_customer_name);
            address = itemView.findViewById(R.id.row_customer_address);
            t_code = itemView.findViewById(R.id.row_trans_code);
            value = itemView.findViewById(R.id.row_value);
            payment = itemView.findViewById(R.id.row_payment);
            paymentType = itemView.findViewById(R.id.row_payment_type);
            date = itemView.findViewById(R.id.row_date_time);
            by = itemView.findViewById(R.id.row_entry_by);
            byText = itemView.findViewById(R.id.row_entry_by_text);
            sms = itemView.findViewById(R.id.row_trans_sms);

        }
    }

    /**
     * Changes the default Locale for the whole process as well as the context's resources. It then
     * persists lang with apply, which writes asynchronously.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();

    }

    /**
     * Reapplies the stored language, defaulting to "bn". setLocale also writes that same value
     * back to the settings.
     */
    public void loadLocale() {

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);

    }
}
