/*
 * Shows each product as an editable row where the user sets a quantity, a bonus quantity and a
 * rate. Every change is written both to the product model and to the local database through
 * MySQLiteHelper, and then the hosting transaction screen is asked to recompute its subtotal.
 * Which fields appear depends on the host activity's type and on the user type and permissions
 * read from the "userInfo" preferences. Plus/minus buttons and typed edits share per-row numeric
 * counters. Focus listeners set the adapter-wide editedPosition and idProduct, so only the row
 * being typed in writes back, and a Filter narrows the shown list by name or code.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.ProductModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.teldano.hishaab.NewPurchaseActivity;
import com.teldano.hishaab.NewPurchaseReturnActivity;
import com.teldano.hishaab.NewReject;
import com.teldano.hishaab.NewSalesActivity;
import com.teldano.hishaab.NewSalesReturnActivity;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Filterable so a search field can call getFilter(). The rows always mirror productList, which the
 * filter empties and refills in place.
 */
public class AddItemAdapter extends RecyclerView.Adapter<AddItemAdapter.MyViewHolder> implements Filterable {

    /**
     * productList is the caller's own list object, not a copy, so filtering changes the list the
     * caller passed in. productListFull is a snapshot taken in the constructor and in setData, so
     * every filter pass starts from the complete set.
     */
    private List<ProductModel> productList, productListFull;
    private Context context = null;
    private LayoutInflater inflater;
    private MySQLiteHelper mySQLiteHelper;
    private StringRequest request;
    private RequestQueue queue;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences,sp_info;
    private String user_type,permissions , lang, user_name,user_name_bn ,agent_id,user_id;
    /**
     * -1 means no quantity, bonus or rate field in any row has focus. Each row's text watchers
     * compare their bound position against this value before writing anything.
     */
    private int editedPosition = -1;
    /**
     * Product id of the row whose field last gained focus. Watchers write to the database under
     * this id, not under their own row's id.
     */
    private String idProduct = "0";

    /**
     * Any exception during setup is printed and swallowed, so fields assigned after the failing
     * step stay null.
     */
    public AddItemAdapter(final List<ProductModel> productList, final Context context) {
        this.productList = productList;
        this.context = context;
        productListFull = new ArrayList<>(productList);
        try {
            // The locale is applied before the progress dialog's message is fetched, so that
            // string resolves in the saved language.
            loadLocale();
            inflater = LayoutInflater.from(context);
            mySQLiteHelper = new MySQLiteHelper(context);
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_name = sp_info.getString("user_name", "Data not found");
            user_name_bn = sp_info.getString("user_name_bn", "Data not found");
            agent_id = sp_info.getString("agent_id", "0");
            user_id = sp_info.getString("user_id", "0");
            mySQLiteHelper = new MySQLiteHelper(context);
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The inflater is taken from the parent's context on each call, replacing the one built in
        // the constructor.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_add_ssppr_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder, final int position) {

        // Single-element arrays let the anonymous listeners below both read and change these
        // per-row counters. They hold the current quantity and bonus as numbers, so plus/minus can
        // step from them, e.g. qty 3.0 → plus writes "4.0".
        final double qty[] = {0};
        final double qty_b[] = {0};

        // User type and permissions are re-read on every bind and cached in fields that setValue
        // also reads, so setValue depends on a bind having run first.
        sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        user_type = sharedPreferences.getString("user_type", "0");
        permissions = sharedPreferences.getString("permissions", "0");
        ProductModel data = productList.get(position);
        // Drop the watchers added by this holder's previous bind before any text is set.
        holder.quantity.removeTextChangedListener(holder.quantityWatcher);
        holder.bonus.removeTextChangedListener(holder.bonusWatcher);
        holder.rate.removeTextChangedListener(holder.rateWatcher);

        // Purchase and purchase-return screens show the bonus field. The rate is visible only to
        // "admin" or when permissions contains "1". INVISIBLE keeps the rate's space in the
        // layout, while GONE elsewhere removes it.
        if ((context instanceof NewPurchaseActivity) | (context instanceof NewPurchaseReturnActivity)) {
            holder.bonus_layout.setVisibility(View.VISIBLE);

            if (user_type.equals("admin") | permissions.contains("1")){
                holder.rate_layout.setVisibility(View.VISIBLE);
            }else {
                holder.rate_layout.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.bonus_layout.setVisibility(View.GONE);
            holder.rate_layout.setVisibility(View.VISIBLE);
        }

        // Checked after the branch above, so on the reject screen it overrides the else case: no
        // bonus, and the rate is gated the same way as on purchase screens.
        if (context instanceof NewReject){
            holder.bonus_layout.setVisibility(View.GONE);
            if (user_type.equals("admin") | permissions.contains("1")){
                holder.rate_layout.setVisibility(View.VISIBLE);
            }else {
                holder.rate_layout.setVisibility(View.INVISIBLE);
            }
        }

        holder.itemView.setTag(data.getId_product());

        // Serial numbers are one-based positions within the currently shown, possibly filtered,
        // list.
        holder.slNo.setText(MainHelper.formatter("regular",-1, String.valueOf(position+1)));
        holder.name.setText(data.getName());
        holder.code.setText(data.getCode());
        holder.brand.setText(data.getBrand());
        holder.category.setText(data.getCategory());
        holder.stock.setText(MainHelper.formatter("special", 1 ,data.getStock()));
        // A quantity of zero or less leaves the field empty. The model's quantity must parse as a
        // number, because this method has no catch around it.
        if (Double.parseDouble(data.getQuantity())>0){
            holder.quantity.setText(MainHelper.formatForEdittext(context, data.getQuantity()));
        }else {
            holder.quantity.setText("");
        }
        // Bonus and rate are always written, even when they are zero.
        holder.bonus.setText(MainHelper.formatForEdittext(context, data.getQuantity_bonus()));
        holder.rate.setText(MainHelper.formatForEdittext(context, data.getRate()));
        // The value line starts from the model's rate and quantity, not from the field text.
        setValue(holder.value, data.getRate(), data.getQuantity());

        // Clearing focus first fires the focus listeners with hasFocus false, so editedPosition
        // becomes -1. The text watcher then ignores the setText calls below instead of writing the
        // same change a second time.
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.quantity.clearFocus();
                holder.rate.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.quantity.getWindowToken(), 0);
                // String.valueOf(double) yields text such as "4.0". That raw text is what gets
                // stored in the database and the model, and only afterwards is the field
                // reformatted for display.
                holder.quantity.setText(String.valueOf(qty[0]+1));
                String quantity = holder.quantity.getText().toString().trim();
                mySQLiteHelper.onQuantityChanged(data.getId_product(), quantity);
                data.setQuantity(quantity);
                holder.quantity.setText(MainHelper.formatForEdittext(context, quantity));
                // The rate is read through rateOrZero because the field may be empty or hold just
                // "." while the user is typing.
                setValue(holder.value, rateOrZero(holder.rate), quantity);
                // The counter moves only after the write, keeping it equal to the number just
                // stored.
                qty[0]++;
                // Any host that is not one of the four named activities falls through to
                // NewReject.instance. Whichever static instance is used must already be set when a
                // button is pressed.
                if (context instanceof NewSalesActivity) {
                    NewSalesActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseActivity) {
                    NewPurchaseActivity.instance.subTotalCalculation();
                } else if (context instanceof NewSalesReturnActivity) {
                    NewSalesReturnActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseReturnActivity) {
                    NewPurchaseReturnActivity.instance.subTotalCalculation();
                } else {
                    NewReject.instance.subTotalCalculation();
                }
            }
        });

        // Works like plus but on the bonus. It does not touch the value line, because the value is
        // rate × quantity only.
        holder.bonus_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.quantity.clearFocus();
                holder.bonus.clearFocus();
                holder.rate.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.bonus.getWindowToken(), 0);
                holder.bonus.setText(String.valueOf(qty_b[0]+1));
                String quantity_bonus = holder.bonus.getText().toString().trim();
                mySQLiteHelper.onQuantityBonusChanged(data.getId_product(), quantity_bonus);
                data.setQuantity_bonus(quantity_bonus);
                holder.bonus.setText(MainHelper.formatForEdittext(context, quantity_bonus));
                qty_b[0]++;
                if (context instanceof NewSalesActivity) {
                    NewSalesActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseActivity) {
                    NewPurchaseActivity.instance.subTotalCalculation();
                } else if (context instanceof NewSalesReturnActivity) {
                    NewSalesReturnActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseReturnActivity) {
                    NewPurchaseReturnActivity.instance.subTotalCalculation();
                } else {
                    NewReject.instance.subTotalCalculation();
                }
            }
        });

        // Decrements are clamped at zero. With qty 0.5, 0.5 - 1 < 0 writes "0" and resets the
        // counter. With qty 3.0 the result is "2.0".
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.quantity.clearFocus();
                holder.rate.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.quantity.getWindowToken(), 0);
                if (qty[0]-1<0){
                    holder.quantity.setText("0");
                    String quantity = holder.quantity.getText().toString().trim();
                    mySQLiteHelper.onQuantityChanged(data.getId_product(), quantity);
                    data.setQuantity(quantity);
                    holder.quantity.setText(MainHelper.formatForEdittext(context, quantity));
                    setValue(holder.value, rateOrZero(holder.rate), quantity);
                    qty[0] = 0;
                }else {
                    holder.quantity.setText(String.valueOf(qty[0]-1));
                    String quantity = holder.quantity.getText().toString().trim();
                    mySQLiteHelper.onQuantityChanged(data.getId_product(), quantity);
                    data.setQuantity(quantity);
                    holder.quantity.setText(MainHelper.formatForEdittext(context, quantity));
                    setValue(holder.value, rateOrZero(holder.rate), quantity);
                    qty[0]--;
                }
                if (context instanceof NewSalesActivity) {
                    NewSalesActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseActivity) {
                    NewPurchaseActivity.instance.subTotalCalculation();
                } else if (context instanceof NewSalesReturnActivity) {
                    NewSalesReturnActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseReturnActivity) {
                    NewPurchaseReturnActivity.instance.subTotalCalculation();
                }else {
                    NewReject.instance.subTotalCalculation();
                }
            }
        });

        // Same zero clamp as minus, applied to the bonus counter, e.g. 0.5 → "0" and 2.0 → "1.0".
        holder.bonus_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.quantity.clearFocus();
                holder.bonus.clearFocus();
                holder.rate.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.bonus.getWindowToken(), 0);
                if (qty_b[0]-1<0){
                    holder.bonus.setText("0");
                    String quantity_bonus = holder.bonus.getText().toString().trim();
                    mySQLiteHelper.onQuantityBonusChanged(data.getId_product(), quantity_bonus);
                    data.setQuantity_bonus(quantity_bonus);
                    holder.bonus.setText(MainHelper.formatForEdittext(context, quantity_bonus));
                    qty_b[0] = 0;
                }else {
                    holder.bonus.setText(String.valueOf(qty_b[0]-1));
                    String quantity_bonus = holder.bonus.getText().toString().trim();
                    mySQLiteHelper.onQuantityBonusChanged(data.getId_product(), quantity_bonus);
                    data.setQuantity_bonus(quantity_bonus);
                    holder.bonus.setText(MainHelper.formatForEdittext(context, quantity_bonus));
                    qty_b[0]--;
                }
                if (context instanceof NewSalesActivity) {
                    NewSalesActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseActivity) {
                    NewPurchaseActivity.instance.subTotalCalculation();
                } else if (context instanceof NewSalesReturnActivity) {
                    NewSalesReturnActivity.instance.subTotalCalculation();
                } else if (context instanceof NewPurchaseReturnActivity) {
                    NewPurchaseReturnActivity.instance.subTotalCalculation();
                }else {
                    NewReject.instance.subTotalCalculation();
                }
            }
        });

        // Remember which row is being edited so that only its text watchers write back
        holder.quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editedPosition = position;
                    idProduct = data.getId_product();
                } else {
                    editedPosition = -1;
                }
            }
        });

        // The bonus and rate fields share the same editedPosition and idProduct as the quantity
        // field, so whichever field gained focus last decides which row writes back.
        holder.bonus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editedPosition = position;
                    idProduct = data.getId_product();
                } else {
                    editedPosition = -1;
                }
            }
        });

        holder.rate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editedPosition = position;
                    idProduct = data.getId_product();
                } else {
                    editedPosition = -1;
                }
            }
        });

        // Seeds the counters from the text just set, so buttons start from what is displayed. An
        // empty quantity counts as 0.
        if (holder.quantity.getText().toString().trim().isEmpty()){
            qty[0] = 0;
        }else {
            qty[0] = Double.parseDouble(holder.quantity.getText().toString().trim());
        }
        // Bonus has no empty case here; its formatted text must parse as a number, or the bind
        // throws.
        qty_b[0] = Double.parseDouble(holder.bonus.getText().toString().trim());

        // The watcher is stored on the holder so the next bind of this holder can remove it. It
        // runs only when its bound position equals editedPosition, meaning the user is typing in
        // this row.
        holder.quantity.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence fullText, int start, int lengthBefore, int lengthAfter) {
            }
            @Override
            public void onTextChanged(CharSequence fullText, int start, int lengthBefore, int lengthAfter) {
                if (position == editedPosition) {
                    try {
                        String quantity = fullText.toString().trim();
                        // A lone "." or empty text is stored as "0", so the database always
                        // receives a number. For example, typing "." first stores 0.
                        if (quantity.equals(".")|quantity.isEmpty()){
                            quantity = "0";
                            qty[0] = 0;
                        }
                        // The database write uses idProduct, while the model and value line are
                        // updated only when this row's product matches it.
                        mySQLiteHelper.onQuantityChanged(idProduct, quantity);
                        if (data.getId_product().equals(idProduct)) {
                            data.setQuantity(MainHelper.formatForEdittext(context, quantity));
                            setValue(holder.value, rateOrZero(holder.rate), quantity);
                        }
                        if (context instanceof NewSalesActivity) {
                            NewSalesActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewPurchaseActivity) {
                            NewPurchaseActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewSalesReturnActivity) {
                            NewSalesReturnActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewPurchaseReturnActivity) {
                            NewPurchaseReturnActivity.instance.subTotalCalculation();
                        }else {
                            NewReject.instance.subTotalCalculation();
                        }
                        // Re-reads the counter from the field. If the field is empty or ".",
                        // parsing throws and the catch leaves qty at the 0 set above.
                        qty[0] = Double.parseDouble(holder.quantity.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        holder.bonus.addTextChangedListener(holder.bonusWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence fullText, int start, int lengthBefore, int lengthAfter) {
            }
            @Override
            public void onTextChanged(CharSequence fullText, int start, int lengthBefore, int lengthAfter) {
                // Same gating and "." / empty handling as the quantity watcher. A typed bonus does
                // not change the value line.
                if (position == editedPosition) {
                    try {
                        String quantity_bonus = fullText.toString().trim();
                        if (quantity_bonus.equals(".")|quantity_bonus.isEmpty()){
                            quantity_bonus = "0";
                            qty_b[0] = 0;
                        }
                        mySQLiteHelper.onQuantityBonusChanged(idProduct, quantity_bonus);
                        if (data.getId_product().equals(idProduct)) {
                            data.setQuantity_bonus(MainHelper.formatForEdittext(context, quantity_bonus));
                        }
                        if (context instanceof NewSalesActivity) {
                            NewSalesActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewPurchaseActivity) {
                            NewPurchaseActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewSalesReturnActivity) {
                            NewSalesReturnActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewPurchaseReturnActivity) {
                            NewPurchaseReturnActivity.instance.subTotalCalculation();
                        }else {
                            NewReject.instance.subTotalCalculation();
                        }
                        // Re-parses the bonus counter. Empty or "." text throws here, and the
                        // catch keeps the counter at 0.
                        qty_b[0] = Double.parseDouble(holder.bonus.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The rate watcher updates the rate and the value line but none of the counters, since the
        // buttons step only quantity and bonus.
        holder.rate.addTextChangedListener(holder.rateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence fullText, int start, int lengthBefore, int lengthAfter) {
            }
            @Override
            public void onTextChanged(CharSequence fullText, int start, int lengthBefore, int lengthAfter) {
                if (position == editedPosition) {
                    try {
                        String rate = fullText.toString().trim();
                        if (rate.equals(".")|rate.isEmpty()){
                            rate = "0";
                        }
                        mySQLiteHelper.onRateChanged(idProduct, rate);
                        if (data.getId_product().equals(idProduct)) {
                            data.setRate(rate);
                            // Uses the raw quantity text. If that text is empty, setValue throws
                            // inside the try, and the subtotal call after it is skipped for that
                            // keystroke.
                            setValue(holder.value, rate, holder.quantity.getText().toString());
                        }
                        if (context instanceof NewSalesActivity) {
                            NewSalesActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewPurchaseActivity) {
                            NewPurchaseActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewSalesReturnActivity) {
                            NewSalesReturnActivity.instance.subTotalCalculation();
                        } else if (context instanceof NewPurchaseReturnActivity) {
                            NewPurchaseReturnActivity.instance.subTotalCalculation();
                        }else {
                            NewReject.instance.subTotalCalculation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Computes rate × quantity, e.g. rate "12.5" × quantity "4" = 50.0, shown as the value label
     * plus the two-decimal formatted number. Sales and sales-return screens show any positive
     * value. Other screens show it only to "admin" or when permissions contains "1". Zero or
     * negative values hide the line, and both inputs must parse as doubles.
     */
    private void setValue(TextView textView, String rate, String quantity){
        double value = Double.parseDouble(rate)*Double.parseDouble(quantity);
            if ((context instanceof NewSalesActivity)|(context instanceof NewSalesReturnActivity)){
                if (value>0){
                    textView.setText(context.getString(R.string.value)+ " " +MainHelper.formatter("special", 2, String.valueOf(value)));
                    textView.setVisibility(View.VISIBLE);
                }else {
                    textView.setVisibility(View.GONE);
                }
            }else {
                if ((value>0) & (user_type.equals("admin") | permissions.contains("1"))){
                    textView.setText(context.getString(R.string.value)+ " " +MainHelper.formatter("special", 2, String.valueOf(value)));
                    textView.setVisibility(View.VISIBLE);
                }else {
                    textView.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Maps an empty or "." rate field to "0" so it can be parsed. Any other text is returned
     * trimmed and unchecked.
     */
    private String rateOrZero(EditText rate) {
        String text = rate.getText().toString().trim();
        return (text.equals(".") | text.isEmpty()) ? "0" : text;
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so it shrinks while a search is active.
        return productList.size();
    }

    /**
     * Holds the row's views and its three current text watchers. The watchers are kept so the next
     * bind can remove them before setting text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView plus;
        private final ImageView bonus_plus;
        private final ImageView minus;
        private final ImageView bonus_minus;
        private final TextView slNo;
        private final TextView name;
        private final TextView code;
        private final TextView brand;
        private final TextView category;
        private final TextView stock;
        private final TextView value;
        private final EditText rate;
        private final EditText quantity;
        private final EditText bonus;
        private final LinearLayout bonus_layout;
        private final LinearLayout rate_layout;
        /**
         * These stay unset until the first bind assigns them.
         */
        private TextWatcher quantityWatcher, bonusWatcher, rateWatcher;

        public MyViewHolder(final View itemView) {
            super(itemView);
            plus = itemView.findViewById(R.id.plus);
            bonus_plus = itemView.findViewById(R.id.bonus_plus);
            minus = itemView.findViewById(R.id.minus);
            bonus_minus = itemView.findViewById(R.id.bonus_minus);
            slNo = itemView.findViewById(R.id.sl_no);
            name = itemView.findViewById(R.id.product_name);
            code = itemView.findViewById(R.id.product_code);
            brand = itemView.findViewById(R.id.product_brand);
            category = itemView.findViewById(R.id.product_category);
            stock = itemView.findViewById(R.id.product_stock);
            value = itemView.findViewById(R.id.product_value);
            rate = itemView.findViewById(R.id.product_rate);
            quantity = itemView.findViewById(R.id.product_quantity);
            bonus = itemView.findViewById(R.id.product_bonus_quantity);
            bonus_layout = itemView.findViewById(R.id.bonus_layout);
            rate_layout = itemView.findViewById(R.id.rate_layout);
        }
    }

    /**
     * An empty query restores every product. Otherwise the query is trimmed, lowercased and
     * matched as a substring of either the name or the code, e.g. "ab" matches "Tabla" or code
     * "AB-1". Emptiness is checked before trimming, so "  " trims to "", which every product
     * contains.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<ProductModel> filterList = new ArrayList<>();
            if (charSequence.toString().isEmpty()) {
                filterList.addAll(productListFull);
            } else {
                for (ProductModel product : productListFull) {
                    if (product.getName().toLowerCase().contains(charSequence.toString().trim().toLowerCase()) | product.getCode().toLowerCase().contains(charSequence.toString().trim().toLowerCase())) {
                        filterList.add(product);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filterList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Empties and refills the same list object that the rows read from, then rebinds every
            // row.
            productList.clear();
            productList.addAll((Collection<? extends ProductModel>) filterResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the process default locale, updates the context's resource configuration, and saves the
     * language code under "lang" in the "settings" preferences.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(conf, dm);
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Falls back to "bn" when nothing is saved. It routes through setLocale, which writes that
     * value back to preferences.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }

    /**
     * Replaces the shown list reference and takes a fresh full copy, so later filter passes work
     * from this data. It does not reset editedPosition or idProduct.
     */
    public void setData(List<ProductModel> productList) {
        this.productList = productList;
        productListFull = new ArrayList<>(productList);
        notifyDataSetChanged();
    }
}
