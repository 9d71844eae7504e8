/*
 * Backs an auto-complete field of bank accounts by filtering them on a case-insensitive substring
 * of their name, inserting the picked account's name into the field, and showing a serial number,
 * id, name and balance for each suggestion. The balance is shown only to "admin" or when
 * permissions contains "5".
 */
package AdapterClass;

import ModelClass.BankAccountModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BankAccountAutoAdapter extends ArrayAdapter<BankAccountModel> {
    private List<BankAccountModel> list = null;
    private Context context = null;

    public BankAccountAutoAdapter(final Context context, final List<BankAccountModel> list) {
        super(context, 0, list);
        // Keep a separate copy: the adapter's own list is cleared on every filter pass
        this.list = new ArrayList<>(list);
        this.context = context;
    }

    /**
     * A null or empty constraint yields every account. Otherwise the trimmed, lowercased text must
     * appear within the lowercased account name.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            List<BankAccountModel> filterList = new ArrayList<>();
            if (charSequence == null || charSequence.length() == 0) {
                filterList.addAll(list);
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (BankAccountModel account : list) {
                    if (account.getName().toLowerCase().contains(filterPattern)) {
                        filterList.add(account);
                    }
                }
            }
            filterResults.values = filterList;
            filterResults.count = filterList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Replaces the adapter's items with the matches. The count set above is not read here.
            clear();
            addAll((Collection) filterResults.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((BankAccountModel) (resultValue)).getName();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userType = sharedPreferences.getString("user_type", "user");
        String permission = sharedPreferences.getString("permissions", "0");

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.row_auto_bank_account, viewGroup, false);
        }
        TextView slNo = view.findViewById(R.id.edt_sl_no);
        TextView id = view.findViewById(R.id.edt_id);
        TextView name = view.findViewById(R.id.edt_name);
        TextView balance = view.findViewById(R.id.edt_balance);
        BankAccountModel user = getItem(i);
        if (user != null) {
            slNo.setText(String.valueOf(i+1));
            id.setText(user.getId());
            name.setText(user.getName());
            if ((userType.equals("admin")) | (permission.contains("5"))) {
                balance.setText(user.getBalance());
            }else {
                balance.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
