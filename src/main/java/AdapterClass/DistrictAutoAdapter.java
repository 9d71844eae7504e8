/*
 * Backs an auto-complete field of SingleItemModel entries, showing an id and a label chosen by the
 * language saved under "lang" in the "settings" preferences. The language is read once in the
 * constructor, so later changes to that preference do not reach an adapter that already exists.
 * The filter searches the full snapshot listFull against both the name and balance fields and
 * publishes its matches into the adapter's own list. The text put into the field for a chosen
 * entry follows the same language rule as the row label.
 */
package AdapterClass;

import ModelClass.SingleItemModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DistrictAutoAdapter extends ArrayAdapter<SingleItemModel> {
    /**
     * Unchanging copy of the constructor's list; the adapter's own list is the one replaced by
     * each filter result.
     */
    private List<SingleItemModel> listFull;
    private String lang;
    private Context context;

    public DistrictAutoAdapter(Context context, List<SingleItemModel> list) {
        super(context, 0, list);
        listFull = new ArrayList<>(list);
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Falls back to "bn" when no language has been saved.
        lang = sp.getString("lang", "bn");
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_single_item, parent, false);
        }

        TextView slNo = convertView.findViewById(R.id.sl_no);
        TextView id = convertView.findViewById(R.id.id);
        TextView name = convertView.findViewById(R.id.name);

        SingleItemModel item = getItem(position);
        if (null != item) {
            // The serial-number view is hidden for every bound row.
            slNo.setVisibility(View.GONE);
            id.setText(item.getId());

            // With lang "bn" the label comes from getBalance, and with any other code, for example
            // "en", it comes from getName.
            if (lang.equals("bn")) {
                name.setText(item.getBalance());
            } else {
                name.setText(item.getName());
            }
        }

        return convertView;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            List<SingleItemModel> filterSubList = new ArrayList<>();

            // A null or empty query returns every entry from listFull.
            if (null == charSequence || charSequence.length() == 0) {
                filterSubList.addAll(listFull);
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (SingleItemModel item : listFull) {
                    // Both fields are checked whatever the language, so an entry stays in the list
                    // when only the field that is not displayed contains the query.
                    if (item.getName().toLowerCase().contains(filterPattern) | item.getBalance().toLowerCase().contains(filterPattern)) {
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
            clear();
            // Clears the shown items and adds the filtered ones before redrawing the list.
            addAll((Collection<? extends SingleItemModel>) filterResults.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Uses the same rule as getView, so the field receives the same text the row showed.
            if (lang.equals("bn")) {
                return ((SingleItemModel) resultValue).getBalance();
            } else {
                return ((SingleItemModel) resultValue).getName();
            }

        }
    };
}
