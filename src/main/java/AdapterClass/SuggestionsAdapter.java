/*
 * Supplies rows and filtering for an autocomplete dropdown of SuggestionsModel items. The
 * constructor keeps a private copy of the full list and reads the display language once. getView
 * and convertResultToString both show the English name when that language is "en" and the Bengali
 * name otherwise. Typing runs suggestionFilter: performFiltering builds matches from the copy, and
 * publishResults swaps them into the adapter's own list.
 */
package AdapterClass;

import ModelClass.SuggestionsModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends ArrayAdapter<SuggestionsModel> {

    /**
     * The full, unfiltered set. publishResults clears and refills the adapter's own list, so
     * matching always starts from this copy instead.
     */
    private final List<SuggestionsModel> suggestionsListFull;
    private Context context;
    private String lang;

    public SuggestionsAdapter(Context context, List<SuggestionsModel> suggestionsList) {
        super(context, 0, suggestionsList);
        suggestionsListFull = new ArrayList<>(suggestionsList);
        this.context = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Read only here, so a language change reaches only adapters built afterwards. A missing
        // key falls back to "bn".
        lang = sharedPreferences.getString("lang","bn");
    }

    @Override
    public Filter getFilter() {

        return suggestionFilter;

    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses a recycled row when one is given and inflates only when there is none.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_auto_product,parent,false);
        }

        TextView textView = convertView.findViewById(R.id.product_name);
        SuggestionsModel suggestionsModel = getItem(position);

        if(suggestionsModel != null ){

            if(lang.equals("en")){
                textView.setText(suggestionsModel.getName());
            }else {
                textView.setText(suggestionsModel.getName_bn());
            }

        }

        return convertView;


    }

    private final Filter suggestionFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            List<SuggestionsModel> suggestions = new ArrayList<>();

            // An empty or null query restores every suggestion. A query of only spaces is not
            // empty here, but it trims to "", which every string contains, so it also keeps every
            // item.
            if (constraint == null || constraint.length() == 0){

                suggestions.addAll(suggestionsListFull);

            }else {

                // Lowercased and then trimmed, so " Rice " becomes "rice". An item matches when
                // its English name, Bengali name, English tag or Bengali tag contains this text.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (SuggestionsModel item : suggestionsListFull){
                    if(item.getName().toLowerCase().contains(filterPattern)
                            | item.getName_bn().toLowerCase().contains(filterPattern)
                            | item.getTag().toLowerCase().contains(filterPattern)
                            | item.getTag_bn().toLowerCase().contains(filterPattern)
                    ){
                        suggestions.add(item);
                    }
                }
            }

            filterResults.values = suggestions;
            filterResults.count = suggestions.size();

            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the adapter's contents with the matched items and redraws the dropdown.
            clear();
            addAll((List) results.values);
            notifyDataSetChanged();

        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {

            if(lang.equals("en")) {

                return ((SuggestionsModel) resultValue).getName();

            }else {

                return ((SuggestionsModel) resultValue).getName_bn();

            }
        }
    };
}
