/*
 * Fills a RecyclerView with an account's recharge and spending history, mixing date headers (view
 * type 0) and entry rows (view type 1). Entry rows map the entry type to a label, put the amount
 * in the credit or debit column and show the running balance. For users whose role contains
 * "admin", tapping a row opens a bottom sheet with message details. The constructor applies the
 * saved language before any binding and reads the role once.
 */
package AdapterClass;

import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;

import ModelClass.ItemModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teldano.hishaab.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RechargeHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ItemModel> itemList;
    private List<ListItem> consolidatedList;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * lang is set by loadLocale. user_type is read once in the constructor, defaulting to "user",
     * and decides whether rows are clickable.
     */
    private String lang,user_type;
    private SharedPreferences sp_info;

    public RechargeHistoryAdapter(List<ListItem> consolidatedList, Context context) {
        this.consolidatedList = consolidatedList;
        this.context = context;

        // An exception here is printed and swallowed, and user_type then stays null.
        try {
            loadLocale();
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_type = sp_info.getString("user_type","user");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        protected TextView type,debit,credit,balance;
        public GeneralViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.type);
            debit = (TextView) itemView.findViewById(R.id.debit);
            credit = (TextView) itemView.findViewById(R.id.credit);
            balance = (TextView) itemView.findViewById(R.id.balance);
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
        inflater = LayoutInflater.from(parent.getContext());

        // 1 = history entry row, 0 = date header row
        switch (viewType) {

            case 1:
                View v = inflater.inflate(R.layout.row_csl_ledger, parent, false);
                holder = new GeneralViewHolder(v);

                break;

            case 0:
                View v1 = inflater.inflate(R.layout.row_date, parent, false);
                holder = new DateViewHolder(v1);
                break;
        }
        // A view type other than 0 or 1 leaves holder null and makes this throw.
        return Objects.requireNonNull(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int type = holder.getItemViewType();
        switch (type) {

            case 1:

                // The cast follows the view type: an item reporting 1 must be a GeneralItem
                // carrying a recharge history model.
                GeneralItem rechargeHistoryItem = (GeneralItem) consolidatedList.get(position);

                GeneralViewHolder generalViewHolder = (GeneralViewHolder) holder;

                // Starts empty so an unlisted type clears the label left by a recycled row.
                String typeText = "";

                switch (rechargeHistoryItem.getRechargeHistoryModel().getType()){
                    case "bKash Recharge":
                        typeText = context.getString(R.string.recharge);
                        break;
                    case "SMS":
                        typeText = context.getString(R.string.sms);
                        break;
                    case "Buy Validity":
                        typeText = context.getString(R.string.buy_validity);
                        break;
                }

                generalViewHolder.type.setText(typeText);

                // ---------- Amounts ----------

                switch (rechargeHistoryItem.getRechargeHistoryModel().getType()){
                    // Recharges fill the credit column and purchases fill the debit column. The
                    // other column is cleared because holders are recycled. An unlisted type clears
                    // both amounts.
                    case "bKash Recharge":
                        // The credit amount passes -1 to the formatter, while debit and balance
                        // pass 2.
                        generalViewHolder.credit.setText(MainHelper.formatter("regular",-1,rechargeHistoryItem.getRechargeHistoryModel().getAmount()));
                        generalViewHolder.debit.setText("");
                        break;
                    case "Buy Validity":
                    case "SMS":
                        generalViewHolder.debit.setText(MainHelper.formatter("regular",2,rechargeHistoryItem.getRechargeHistoryModel().getAmount()));
                        generalViewHolder.credit.setText("");
                        break;
                    default:
                        generalViewHolder.debit.setText("");
                        generalViewHolder.credit.setText("");
                        break;
                }

                // The balance column is set for every entry, whatever its type.
                generalViewHolder.balance.setText(MainHelper.formatter("regular",2,rechargeHistoryItem.getRechargeHistoryModel().getBalance()));

                // The check uses contains, so any role string with "admin" in it qualifies.
                // Because user_type is fixed for the adapter's life, either every entry row gets a
                // listener or none does.
                if (user_type.contains("admin")){
                    holder.itemView.setOnClickListener(view -> {
                        // A fresh sheet is built on each tap from the item captured at bind time.
                        final BottomSheetDialog alertPositiveDialog = new BottomSheetDialog(context);
                        alertPositiveDialog.setContentView(R.layout.bottom_sheet_dialog_sms_details);

                        ImageView close = (ImageView) alertPositiveDialog.findViewById(R.id.close);
                        TextView msg_to = (TextView) alertPositiveDialog.findViewById(R.id.msg_to);
                        TextView msg_address = (TextView) alertPositiveDialog.findViewById(R.id.msg_address);
                        TextView msg_time = (TextView) alertPositiveDialog.findViewById(R.id.msg_time);
                        TextView msg_body = (TextView) alertPositiveDialog.findViewById(R.id.msg_body);
                        TextView character_count = (TextView) alertPositiveDialog.findViewById(R.id.character_count);

                        Objects.requireNonNull(msg_to).setText(rechargeHistoryItem.getRechargeHistoryModel().getMsg_to());
                        Objects.requireNonNull(msg_address).setText(rechargeHistoryItem.getRechargeHistoryModel().getMsg_address());
                        Objects.requireNonNull(msg_body).setText(MainHelper.formatUrlString(rechargeHistoryItem.getRechargeHistoryModel().getMsg_body()));
                        // The date and time of the same created_at value are shown on two lines.
                        Objects.requireNonNull(msg_time).setText(MainHelper.dateFormatter(rechargeHistoryItem.getRechargeHistoryModel().getCreated_at())+"\n"+ MainHelper.timeFormatter(rechargeHistoryItem.getRechargeHistoryModel().getCreated_at()));
                        // The count equals the message body's length, since each newline becomes
                        // one space; "Hi\nthere" counts 8.
                        Objects.requireNonNull(character_count).setText(MainHelper.formatter("regular",-2,String.valueOf(rechargeHistoryItem.getRechargeHistoryModel().getMsg_body().replaceAll("\n"," ").length())));

                        alertPositiveDialog.show();

                        // Close only dismisses this sheet.
                        Objects.requireNonNull(close).setOnClickListener(view1 -> alertPositiveDialog.dismiss());
                    });
                }

                break;

            case 0:

                // The default locale set by loadLocale decides the month names in this full-date
                // pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                DateItem dateItem = (DateItem) consolidatedList.get(position);

                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                dateViewHolder.date.setText(""+sdf.format(dateItem.getDate()));

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 0 or 1 to match onCreateViewHolder and onBindViewHolder.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        if (consolidatedList != null) {
            return consolidatedList.size();
        }
        return 0;
    }

    /**
     * Applies the language code globally: the JVM default locale, the resource configuration and
     * the "lang" entry in "settings".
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
     * Besides applying the saved language ("bn" when none is saved), this also stores it in the
     * lang field.
     */
    public void loadLocale() {
        String language = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", "bn");
        this.lang = language;
        setLocale(language);
    }
}
