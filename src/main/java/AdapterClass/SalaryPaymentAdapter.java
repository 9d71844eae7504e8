/*
 * Shows salary-payment transactions. Each row has its code, payer name in the saved language, the
 * salary and bonus with a currency suffix, the month paid for, and the date and time on two lines.
 * The constructor loads the "lang" setting from "settings" and applies it, which sets the lang
 * field that every bind compares. Tapping a row starts SalaryDetails with the row's fields as
 * extras, including payment type and bank account. setData swaps the list.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.TransactionModel;

import android.content.Context;
import android.content.Intent;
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
import com.teldano.hishaab.SalaryDetails;

import java.util.List;
import java.util.Locale;

public class SalaryPaymentAdapter extends RecyclerView.Adapter<SalaryPaymentAdapter.MyViewHolder> {

    private final MySQLiteHelper mySQLiteHelper;
    private List<TransactionModel> list;
    private Context context;
    private LayoutInflater inflater;
    private String lang;

    public SalaryPaymentAdapter(List<TransactionModel> list, Context context) {
        this.list = list;
        this.context = context;

        // This runs outside the try block, so an exception here leaves the constructor. Exceptions
        // from loadLocale or the inflater below are only printed.
        mySQLiteHelper = new MySQLiteHelper(context);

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
        View view = (inflater = LayoutInflater.from(parent.getContext())).inflate(R.layout.row_salary_payment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final TransactionModel model = list.get(position);

        holder.code.setText(MainHelper.formatter("regular", -1, model.getTrans_code()));
        // Only "bn" shows the Bengali payer name; any other saved language shows the English one.
        if (lang.equals("bn"))
            holder.by.setText(model.getTrans_by_name_bn());
        else
            holder.by.setText(model.getTrans_by_name());

        // The salary column is read from getTrans_labour and the bonus column from
        // getTrans_transport. The same getters fill the "salary" and "bonus" extras below, so the
        // list and the details screen show the same values.
        holder.salary.setText(MainHelper.formatter("special", 2, model.getTrans_labour())+" "+context.getString(R.string.tk));
        holder.bonus.setText(MainHelper.formatter("special", 2, model.getTrans_transport())+" "+context.getString(R.string.tk));
        // getTrans_for_name holds the month. It is shown through MonthFormatter here but passed
        // unformatted as the "month" extra.
        holder.month.setText(MainHelper.MonthFormatter(model.getTrans_for_name()));
        // The date and time are joined with a newline, so the cell shows the date above the time.
        holder.date_time.setText(MainHelper.dateFormatter(model.getTrans_date_time())+"\n"+MainHelper.timeFormatter(model.getTrans_date_time()));

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, SalaryDetails.class);
            // These keys are camelCase ("idTrans", "transId"), unlike "id_trans" and "trans_id" in
            // RejectAdapter. SalaryDetails must read these exact names.
            intent.putExtra("idTrans", model.getId_trans());
            intent.putExtra("transId", model.getTrans_id());
            intent.putExtra("month", model.getTrans_for_name());
            intent.putExtra("by", model.getTrans_by_name());
            intent.putExtra("by_bn", model.getTrans_by_name_bn());
            intent.putExtra("by_id", model.getTrans_by_id());
            intent.putExtra("date_time", model.getTrans_date_time());
            intent.putExtra("salary", model.getTrans_labour());
            intent.putExtra("bonus", model.getTrans_transport());
            intent.putExtra("payment_type", model.getTrans_payment_type());
            intent.putExtra("bank_id", model.getTrans_bank_account_id());
            intent.putExtra("bank_account", model.getTrans_bank_account_name());
            intent.putExtra("specify", model.getTrans_others_specify());
            intent.putExtra("note", model.getTrans_note());
            // The "total_payment" extra carries the paid amount, which is not shown in the row
            // itself.
            intent.putExtra("total_payment", model.getTrans_paid_amount());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView code, by, salary, bonus, date_time, month;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            code = itemView.findViewById(R.id.code);
            by = itemView.findViewById(R.id.entry_by);
            salary = itemView.findViewById(R.id.salary);
            bonus = itemView.findViewById(R.id.bonus);
            date_time = itemView.findViewById(R.id.date_time);
            month = itemView.findViewById(R.id.month);
        }
    }

    public void setData(List<TransactionModel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    //Language setup section
    public void setLocale(String lang) {
        // Applies the locale to the default and the resources, then saves it under "lang". The
        // lang field stays as loadLocale set it.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        //saving data to shared preference
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // It falls back to "bn" when no language is saved, and setLocale writes that value back.
        String Language = sharedPreferences.getString("lang", "bn");
        lang = Language;
        setLocale(Language);
    }
}
