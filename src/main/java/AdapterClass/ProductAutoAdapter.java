/*
 * Supplies product suggestions for a dropdown, showing code, name, brand and category on each row
 * and filtering by code or name. The filter always searches productListFull, a copy made in the
 * constructor, and publishes matches by clearing and refilling the adapter's own items, so
 * narrowing the suggestions never loses products for the next search. When a suggestion is picked,
 * its name is the text written back into the input.
 */
package AdapterClass;

import ModelClass.ProductModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAutoAdapter extends ArrayAdapter<ProductModel> {
    /**
     * Fixed snapshot of every product; it is searched by each filter run and is never changed
     * after construction.
     */
    private final List<ProductModel> productListFull;

    public ProductAutoAdapter(Context context, List<ProductModel> data) {
        // Resource id 0 because getView inflates its own row layout.
        super(context, 0, data);
        this.productListFull = new ArrayList<>(data);
    }

    @Override
    public Filter getFilter() {
        return productFilter;
    }

    private final Filter productFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<ProductModel> suggestions = new ArrayList<>();
            // A null or empty constraint returns all products; otherwise the lowercased, trimmed
            // pattern is matched as a substring of code or name, so "ab" matches the code "AB-12".
            if (constraint == null || constraint.length() == 0) {
                suggestions.addAll(productListFull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (ProductModel product : productListFull) {
                    if (product.getCode().toLowerCase().contains(filterPattern) || product.getName().toLowerCase().contains(filterPattern)) {
                        suggestions.add(product);
                    }
                }
            }
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A chosen suggestion is converted to its name, not its code.
            return ((ProductModel) resultValue).getName();
        }
    }; //filter

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_auto_product, parent, false);
        }

        TextView productCode = convertView.findViewById(R.id.product_code);
        TextView productName = convertView.findViewById(R.id.product_name);
        TextView productBrand = convertView.findViewById(R.id.product_brand);
        TextView productCategory = convertView.findViewById(R.id.product_category);

        LinearLayout detailsLayout = convertView.findViewById(R.id.details_layout);

        ProductModel product = getItem(position);

        if (product != null) {
            productCode.setText(product.getCode());
            productName.setText(product.getName());
            productBrand.setText(product.getBrand());
            productCategory.setText(product.getCategory());

            // The details line is hidden only when both code and category are empty; either one
            // being non-empty keeps it visible.
            boolean isCodeEmpty = product.getCode().isEmpty();
            boolean isCategoryEmpty = product.getCategory().isEmpty();

            if(isCategoryEmpty & isCodeEmpty){
                detailsLayout.setVisibility(View.GONE);
            }else{
                detailsLayout.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    } //getView

}//ProductAuto Adapter
