/*
 * Lists completed fund transfers, each row showing sender, receiver, amount, send time and receive
 * time. It has no buttons or network calls. Apart from the list, its only state is the language
 * code, loaded from the "settings" preferences at construction and used to choose local or English
 * names.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.FundTransferModel;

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

public class FundTransferHistoryAdapter extends RecyclerView.Adapter<FundTransferHistoryAdapter.MyViewHolder> {

    private final List<FundTransferModel> list;
    private final Context context;

    private LayoutInflater inflater;
    private String lang;
    private SharedPreferences sharedPreferences;

    /**
     * onBindViewHolder calls lang.equals, so binding relies on loadLocale having set lang here.
     */
    public FundTransferHistoryAdapter(List<FundTransferModel> list, Context context) {
        this.list = list;
        this.context = context;
        try {
            loadLocale();
            this.inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_fund_history, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        FundTransferModel fundTransferModel = list.get(position);
        // This tests for "bn", whereas the pending-transfer adapter tests for "en", so here any
        // code other than "bn" shows English names.
        if (lang.equals("bn")) {
            holder.sender.setText(fundTransferModel.getSender_bn());
            holder.receiver.setText(fundTransferModel.getReceiver_bn());
        } else {
            holder.sender.setText(fundTransferModel.getSender());
            holder.receiver.setText(fundTransferModel.getReceiver());
        }
        holder.amount.setText(MainHelper.formatter("regular", -2, fundTransferModel.getAmount()));
        holder.sent_time.setText(MainHelper.dateTimeFormatter(fundTransferModel.getSend_time()));
        // Both times use the same date formatter as the pending list.
        holder.received_time.setText(MainHelper.dateTimeFormatter(fundTransferModel.getReceive_time()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView sender, receiver, amount, sent_time, received_time;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.sender);
            receiver = itemView.findViewById(R.id.receiver);
            amount = itemView.findViewById(R.id.amount);
            sent_time = itemView.findViewById(R.id.sent_time);
            received_time = itemView.findViewById(R.id.received_time);
        }
    }

    /**
     * Follows the same steps as the other adapters: default locale, resources configuration, then
     * the code saved under "lang".
     */
    public void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", localeName);
        editor.apply();
    }

    /**
     * Falls back to "bn" when nothing is saved and keeps the code in the field for binding.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }
}
