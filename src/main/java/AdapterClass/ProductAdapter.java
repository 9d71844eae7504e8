/*
 * Drives a RecyclerView list of products with search, a long-press action menu, and a tap that
 * opens the product ledger screen. Two lists are kept: productList is what the rows show and is
 * emptied and refilled by the filter, while productListFull is a separate copy that the filter
 * searches and that deletions also update. Each bind reads the user's type and permissions from
 * the "userInfo" preferences to decide whether TP is shown. The long-press menu passes status
 * changes and edits to the hosting ProductActivity and shows a details dialog. Its delete removes
 * a row either from the local SQLite table alone or through a Volley POST followed by the local
 * delete.
 */
package AdapterClass;

import static HelperClass.MainHelper.dateTimeFormatter;
import static HelperClass.MainHelper.formatter;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.ProductModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.ProductActivity;
import com.teldano.hishaab.ProductLedger;
import com.teldano.hishaab.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> implements Filterable {
    /**
     * Endpoint the server-side delete POSTs to; it is used only for rows whose product_id is not
     * "0".
     */
    private static final String DELETE_PRODUCT_URL = URLs.DELETE_PRODUCT;

    private LayoutInflater inflater;
    /**
     * Reassigned to different preference files ("userInfo" in binding, "settings" in loadLocale
     * and the details dialog), so it holds whichever file was read last.
     */
    private SharedPreferences sharedPreferences;
    private MySQLiteHelper mySQLiteHelper;
    private SharedPreferences sp_info;
    private ProgressDialog progressDialog;

    private String status;
    /**
     * Label of the first menu item, recomputed on every long press.
     */
    private String active;

    /**
     * This and the next identity fields are read once in the constructor from "userInfo",
     * defaulting to "Data not found", and are sent as form fields with every server delete.
     */
    private String user_name;
    private String user_name_bn;
    private String agent_id;
    /**
     * Set by loadLocale in the constructor; it picks English or Bengali wording for the delete
     * confirmation title.
     */
    private String lang;
    private String user_id;

    private StringRequest request;
    private RequestQueue queue;

    private List<ProductModel> productList;
    /**
     * Copy taken before any filtering, so a search always runs over the complete set even after
     * productList has been narrowed.
     */
    private List<ProductModel> productListFull;
    private Context context;

    public ProductAdapter(List<ProductModel> productList, Context context) {
        this.productList = productList;
        this.context = context;
        this.productListFull = new ArrayList<>(productList);
        // Any exception during setup is only printed; fields assigned after the failing step then
        // stay null.
        try {
            // Runs first so that please_wait and later getString calls resolve in the saved
            // language.
            loadLocale();
            inflater = LayoutInflater.from(context);
            mySQLiteHelper = new MySQLiteHelper(context);
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_name = sp_info.getString("user_name", "Data not found");
            user_name_bn = sp_info.getString("user_name_bn", "Data not found");
            agent_id = sp_info.getString("agent_id", "Data not found");
            user_id = sp_info.getString("user_id", "Data not found");
            mySQLiteHelper = new MySQLiteHelper(context);
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss it while a delete is running; each delete
            // path dismisses it itself.
            progressDialog.setCancelable(false);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_product, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Preferences are re-read on every bind, so a change to user type or permissions shows the
        // next time rows are bound.
        sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_type = sharedPreferences.getString("user_type", "0");
        String permissions = sharedPreferences.getString("permissions", "0");

        ProductModel data = productList.get(position);

        // Serial number is the 1-based position in the currently shown list, so rows renumber
        // after filtering: the third visible row shows 3 whatever its place in the full list.
        holder.slNo.setText(formatter("regular", -1, String.valueOf(position + 1)));
        holder.name.setText(data.getName());
        holder.code.setText(data.getCode());
        holder.brand.setText(data.getBrand());
        holder.category.setText(data.getCategory());

        // Admins, and any user whose permissions string contains "1" anywhere ("1", "10" and "21"
        // all qualify), see TP in parentheses after the MRP; everyone else sees MRP only.
        if (user_type.equals("admin") | permissions.contains("1")) {
            holder.mrp.setText(formatter("special", 2, data.getMrp()) + "/= (" + formatter("special", 2, data.getTp()) + ")");
        } else {
            holder.mrp.setText(formatter("special", 2, data.getMrp()) + "/=");
        }

        holder.stock.setText(formatter("special", 2, data.getStock()));
        holder.unit.setText(data.getUnit());

        // product_id "0" gets the clock icon whatever its status; otherwise status "0" or "3" gets
        // thumb-up and any other status thumb-down.
        if (data.getProduct_id().equals("0")) {
            holder.status.setImageResource(R.drawable.ic_time);
        } else {
            if (data.getStatus().equals("0") | data.getStatus().equals("3")) {
                holder.status.setImageResource(R.drawable.ic_thumb_up);
            } else {
                holder.status.setImageResource(R.drawable.ic_thumb_down);
            }
        }

        // A new popup is built on every long press; returning true consumes the press so the click
        // listener does not also fire.
        holder.layout.setOnLongClickListener(v -> {
            active = context.getString(R.string.activate);
            // Only status "0" switches the label to deactivate, so a status "3" row reads activate
            // even though it shows a thumb-up row icon.
            if (data.getStatus().equals("0")) active = context.getString(R.string.deactivate);

            PopupMenu popupMenu = new PopupMenu(context, holder.layout, Gravity.RIGHT);
            // Reaches the popup's private mPopup field by reflection and calls
            // setForceShowIcon(true) so item icons are drawn; any failure is caught and printed,
            // and the menu then shows without icons.
            try {
                for (Field field : popupMenu.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(Objects.requireNonNull(menuPopupHelper).getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            MenuItem item1 = popupMenu.getMenu().add(active);
            MenuItem item2 = popupMenu.getMenu().add(context.getString(R.string.edit));
            MenuItem item3 = popupMenu.getMenu().add(context.getString(R.string.delete));
            MenuItem item4 = popupMenu.getMenu().add(context.getString(R.string.product_details));

            // The toggle is hidden for product_id "0" rows; otherwise its icon is the opposite of
            // the row's status icon.
            if (data.getProduct_id().equals("0")) {
                item1.setVisible(false);
            } else {
                if (data.getStatus().equals("0") | data.getStatus().equals("3")) {
                    item1.setIcon(R.drawable.ic_thumb_down);
                } else {
                    item1.setIcon(R.drawable.ic_thumb_up);
                }
            }

            item2.setIcon(R.drawable.ic_edit);
            item3.setIcon(R.drawable.ic_delete);
            item4.setIcon(R.drawable.ic_details);

            // Status change and edit are handed to the hosting activity, so this adapter's context
            // must be a ProductActivity or the cast throws ClassCastException.
            item1.setOnMenuItemClickListener(item -> {
                ((ProductActivity) context).changeStatus(data.getProduct_id(), data.getStatus());
                return true;
            });

            item2.setOnMenuItemClickListener(item -> {
                ((ProductActivity) context).openDialog(data.getId_product(), data.getProduct_id(), data.getName(), data.getCode(), data.getType(), data.getBrand(), data.getCategory(), data.getTp(), data.getMrp(), data.getUnit(), data.getStock());
                return true;
            });

            // Delete is offered only when the local database reports that the product is not used.
            item3.setVisible(!(mySQLiteHelper.isProductUsed(data.getId_product())));

            item3.setOnMenuItemClickListener(item -> {
                final String key;
                String confirmMsg;
                // Rows with product_id "0" are keyed by id_product and deleted locally only; all
                // others are keyed by product_id and deleted on the server first.
                if (data.getProduct_id().equals("0")) {
                    key = "id_product";
                    confirmMsg = context.getString(R.string.confirm_shift_delete);
                } else {
                    key = "product_id";
                    confirmMsg = context.getString(R.string.confirm_delete);
                }

                // English wording only when lang is "en"; any other value, including the default
                // "bn", gives Bengali.
                String confirmDesc = lang.equals("en") ? "Do you want to delete '" + data.getName() + "' ?" : "আপনি কি '" + data.getName() + "' ডিলিট করতে চান?";

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(confirmDesc);
                alertDialogBuilder.setMessage(confirmMsg);

                alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                });

                alertDialogBuilder.setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Shown before either path; the local path dismisses it at once, and the
                    // remote path dismisses it in both the response and the error callbacks.
                    progressDialog.show();
                    if (data.getProduct_id().equals("0")) {
                        mySQLiteHelper.deleteOfflineData("tbl_product", key, data.getId_product());
                        // Removing from productListFull as well keeps the deleted product from
                        // returning when the search is cleared; position is the value this row was
                        // bound with.
                        productListFull.remove(data);
                        productList.remove(position);
                        notifyDataSetChanged();
                        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                        ((ProductActivity) context).setToolbar(formatter("regular", -1, String.valueOf(productList.size())));
                        progressDialog.dismiss();
                    } else {
                        request = new StringRequest(Request.Method.POST, DELETE_PRODUCT_URL, response -> {
                            // Only a response body of exactly "success" counts; any other text
                            // leaves the lists and the local table unchanged and shows the failure
                            // toast.
                            if (response.equals("success")) {
                                // The local row is removed by product_id only after the server has
                                // confirmed the delete.
                                mySQLiteHelper.deleteOfflineData("tbl_product", key, data.getProduct_id());
                                productListFull.remove(data);
                                productList.remove(position);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                                ((ProductActivity) context).setToolbar(formatter("regular", -1, String.valueOf(productList.size())));
                            } else {
                                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }, error -> {
                            // The message depends on connectivity: error_message when a network is
                            // connected, no_data_connection otherwise.
                            try {
                                progressDialog.dismiss();
                                if (isNetworkConnected()) {
                                    Toast.makeText(context, R.string.error_message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                // POST form fields: the product id plus the user identity read in
                                // the constructor.
                                Map<String, String> map = new HashMap<>();
                                map.put("product_id", data.getProduct_id());
                                map.put("user_name", user_name);
                                map.put("user_name_bn", user_name_bn);
                                map.put("user_id", user_id);
                                map.put("agent_id", agent_id);
                                return map;
                            }
                        };
                        // The request queue is created on the first delete and reused after that.
                        if (queue == null) queue = Volley.newRequestQueue(context);
                        // The response is not cached, so each delete is decided by a fresh server
                        // reply.
                        request.setShouldCache(false);
                        queue.add(request);
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // Touching outside does not close the dialog; only Cancel or Delete do.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                return true;
            });

            item4.setOnMenuItemClickListener(item -> {
                // Language is read fresh here into a local variable that shadows the field.
                sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                String lang = sharedPreferences.getString("lang", "bn");
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                View view = ((ProductActivity) context).getLayoutInflater().inflate(R.layout.dialog_product_details, null);
                TextView productType = view.findViewById(R.id.txt_product_type);
                TextView updateBy = view.findViewById(R.id.txt_update_by);
                TextView updateDateTime = view.findViewById(R.id.txt_update_date_time);
                productType.setText(data.getType());
                updateBy.setText(data.getUpdate_by_bn());
                // Shows the Bengali updater name by default and replaces it with the English name
                // when lang is "en".
                if (lang.equals("en")) updateBy.setText(data.getUpdate_by());
                updateDateTime.setText(dateTimeFormatter(data.getUpdated_at()));

                dialog.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) (dialog1, which) -> {
                });
                dialog.setView(view);
                dialog.create().show();
                return true;
            });

            popupMenu.show();
            return true;
        });

        // A plain tap opens ProductLedger, passing the product's id and name as extras.
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductLedger.class);
            intent.putExtra("product_id", data.getProduct_id());
            intent.putExtra("product_name", data.getName());
            context.startActivity(intent);
        });

    } //onBindViewHolder

    @Override
    public int getItemCount() {
        // Count follows the shown, possibly filtered, list.
        return productList.size();
    }

    @Override
    public Filter getFilter() {
        // Returns the same filter instance on every call.
        return filter;
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ProductModel> filteredList = new ArrayList<>();
            // Emptiness is checked before trimming, so a constraint of only spaces reaches the
            // else branch, trims to "", and matches every product because every string contains
            // "".
            if (constraint.toString().isEmpty()) {
                filteredList.addAll(productListFull);
            } else {
                for (ProductModel product : productListFull) {
                    // Case-insensitive substring match on name or code; for example, "ab" matches
                    // the name "Cable".
                    if (product.getName().toLowerCase().contains(constraint.toString().trim().toLowerCase()) | product.getCode().toLowerCase().contains(constraint.toString().trim().toLowerCase())) {
                        filteredList.add(product);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Cleared and refilled in place, so the list object given to the constructor or
            // setData is itself changed, not replaced.
            productList.clear();
            productList.addAll((Collection<? extends ProductModel>) results.values);
            notifyDataSetChanged();
        }
    }; //filter

    /**
     * Holds each row's views, looked up once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView status;
        private final TextView slNo, name, code, brand, category, mrp, stock, unit;
        private final LinearLayout layout;

        public MyViewHolder(View view) {
            super(view);

            status = view.findViewById(R.id.row_product_status);
            slNo = view.findViewById(R.id.row_product_sl_no);
            name = view.findViewById(R.id.row_product_name);
            code = view.findViewById(R.id.row_product_code);
            brand = view.findViewById(R.id.row_product_brand);
            category = view.findViewById(R.id.row_product_category);
            mrp = view.findViewById(R.id.row_product_mrp);
            stock = view.findViewById(R.id.row_product_stock);
            unit = view.findViewById(R.id.row_product_unit);
            layout = view.findViewById(R.id.row_product_layout);
        }
    } //MyViewHolder

    /**
     * Changes the JVM default locale and the app resources' configuration, then saves the language
     * to "settings" so a later loadLocale applies the same one.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    } //setLocale

    /**
     * Defaults to "bn" when nothing is saved, and also fills the lang field used by the delete
     * prompt.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }//loadLocale

    /**
     * The shown list becomes the given list object itself and the search copy a fresh copy of it,
     * so later filtering changes the caller's list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<ProductModel> list) {
        productList = list;
        productListFull = new ArrayList<>(list);
        notifyDataSetChanged();
    } //setData

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    } //isNetworkConnected

}//Adapter
