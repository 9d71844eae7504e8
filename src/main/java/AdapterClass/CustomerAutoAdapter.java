/*
 * Supplies customer suggestions for an auto-complete field: each row shows a CSLModel's code, name
 * and address, and typing narrows the list. The constructor keeps a copy of the starting list in
 * customerListFull, which the filter always searches. The adapter's own list is cleared and
 * refilled with each result, so earlier narrowing never shrinks the set that later queries search.
 * When a suggestion is picked, the field receives the customer's name.
 */
package AdapterClass;

import ModelClass.CSLModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerAutoAdapter extends ArrayAdapter<CSLModel> {
    /**
     * Snapshot of every customer given to the constructor, never changed afterwards, so an empty
     * query can bring the whole set back.
     */
    private final List<CSLModel> customerListFull;

    public CustomerAutoAdapter(Context context, List<CSLModel> customerList) {
        super(context, 0, customerList);
        // A copy is needed because the list passed to super is the one that clear() and addAll()
        // rewrite in publishResults.
        customerListFull = new ArrayList<>(customerList);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return customerFilter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_auto_customer, parent, false);
        }

        TextView edtId = convertView.findViewById(R.id.edt_auto_customer_id);
        TextView edtName = convertView.findViewById(R.id.edt_auto_customer_name);
        TextView edtAddress = convertView.findViewById(R.id.edt_auto_customer_address);

        CSLModel customerItem = getItem(position);
        if (null != customerItem) {
            edtId.setText(customerItem.getCode());
            edtName.setText(customerItem.getName());
            edtAddress.setText(customerItem.getAddress());
        }


        return convertView;
    }

    private final Filter customerFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            List<CSLModel> filterSubList = new ArrayList<>();

            // A null or empty query, such as after the field is cleared, yields every customer.
            if (null == charSequence || charSequence.length() == 0) {
                filterSubList.addAll(customerListFull);
            } else {
                // The query is lower-cased and trimmed, so "  ab " matches any customer whose
                // id_csl or name contains "ab" in any letter case.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (CSLModel item : customerListFull) {
                    if (item.getId_csl().toLowerCase().contains(filterPattern) || item.getName().toLowerCase().contains(filterPattern)) {
                        filterSubList.add(item);
                    }
                }
            }

            filterResults.values = filterSubList;
            filterResults.count = filterSubList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread and replaces the shown items with the filter result.
            clear();
            addAll((List<CSLModel>) filterResults.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((CSLModel) resultValue).getName();
        }
    };
}
