/*
 * Backs a RecyclerView of customer, supplier and lender records (CSLModel). It adds text search,
 * shows balances only when the stored user type and permission string allow it, and offers actions
 * on each row. Tapping a row opens the ledger screen or reports the position to a listener. A long
 * press shows an edit, delete, details and call menu, and tapping the picture opens a photo dialog
 * where a new image can be picked and uploaded. Deletes and uploads go to the server through one
 * lazily built Volley queue, then the change is copied into SQLite and the in-memory lists. The
 * image flow depends on shared fields and a fixed order: open the photo dialog, let the host
 * activity pass its picker result to handleImagePickerResult, then submit.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.CSLModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.teldano.hishaab.CslLedgerActivity;
import com.teldano.hishaab.CustomerActivity;
import com.teldano.hishaab.LenderActivity;
import com.teldano.hishaab.NewPayment;
import com.teldano.hishaab.NewPurchaseActivity;
import com.teldano.hishaab.NewPurchaseReturnActivity;
import com.teldano.hishaab.NewSalesActivity;
import com.teldano.hishaab.NewSalesReturnActivity;
import com.teldano.hishaab.R;
import com.teldano.hishaab.SupplierActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Filterable so the host can call getFilter().filter(text); results are written into
 * the shown list, never into listFull.
 */
public class CSLAdapter extends RecyclerView.Adapter<CSLAdapter.MyViewHolder> implements Filterable {


    /**
     * Used as a Context and, for the image picker, cast to Activity, so the adapter has to be
     * built with an Activity.
     */
    private final Context context;
    private SharedPreferences sp_info;
    private SharedPreferences sharedPreferences;
    private OnItemClickListener onItemClickListener;
    /**
     * Read once in the constructor from the userInfo preferences, defaulting to "Data not found",
     * and sent as form fields with deletes and uploads.
     */
    private String user_name, user_name_bn, user_id, agent_id;
    /**
     * list is the set of shown rows and is the same object the caller passed in, so filtering and
     * deletes change it in place; listFull is a separate copy kept as the unfiltered source for
     * searches.
     */
    private List<CSLModel> list, listFull;
    private AlertDialog.Builder alert;
    /**
     * alertDialog holds the delete confirmation; alertDialog2 holds the photo dialog so that a
     * successful upload can close it.
     */
    private AlertDialog alertDialog, alertDialog2;
    private String title, delete_message;
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    private MainHelper mainHelper;
    /**
     * Language code set by loadLocale; "en" selects the English delete title and any other value
     * selects the Bengali one.
     */
    private String lang;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * The photo view, submit button, bitmap and image names below belong to the most recently
     * opened photo dialog and are read later by handleImagePickerResult and submitImage.
     */
    private PhotoView imageView;
    /**
     * Request code handed to the image picker and matched in handleImagePickerResult; both sides
     * must use this same value.
     */
    int PICK_IMAGE_REQUEST = 2;
    private AppCompatButton submit;
    private Bitmap bitmap;
    /**
     * image_name_new is generated each time the photo dialog opens, and image_name_old is the
     * row's current image name; both are posted with the upload, and image_name_new is saved
     * locally on success.
     */
    private String image_name_new, image_name_old;
    /**
     * Created on first use by getRequestQueue and then reused for every request this adapter
     * sends.
     */
    private RequestQueue requestQueue;

    /**
     * Receives the row position when a row is tapped on one of the new-transaction screens.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public CSLAdapter(List<CSLModel> mainList, Context context) {
        this.list = mainList;
        this.context = context;
        // Copied so that the filter clearing and refilling list does not shrink the search source.
        listFull = new ArrayList<>(mainList);
        // A failure while reading preferences or building helpers is only printed; any field not
        // reached yet stays null.
        try {
            mainHelper = new MainHelper(context);
            // Applies the saved language and sets lang before the strings below are read from
            // resources.
            loadLocale();

            inflater = LayoutInflater.from(context);
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_name = sp_info.getString("user_name", "Data not found");
            user_name_bn = sp_info.getString("user_name_bn", "Data not found");
            agent_id = sp_info.getString("agent_id", "Data not found");
            user_id = sp_info.getString("user_id", "Data not found");
            mySQLiteHelper = new MySQLiteHelper(context);
            // Shown while a delete is in progress and dismissed on every path, including the
            // server error callback; not cancelable, so a back press cannot hide it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the views of one row_csl row; debts and owed are marker labels that are shown only for
     * negative balances.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView address;
        private final ImageView image;
        private final TextView balance;
        private final TextView debts;
        private final TextView owed;


        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.txt_name);
            address = itemView.findViewById(R.id.txt_address);
            balance = itemView.findViewById(R.id.txt_balance);
            debts = itemView.findViewById(R.id.txt_debts);
            owed = itemView.findViewById(R.id.txt_owed);
        }

    }

    /**
     * Searches listFull rather than list, so a wider search after a narrower one can bring rows
     * back.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CSLModel> filteredList = new ArrayList<>();
            // Trimmed and lower-cased so matching ignores case and surrounding spaces; an empty
            // pattern restores every row.
            String filterPattern = constraint.toString().trim().toLowerCase();

            if (filterPattern.isEmpty()) {
                filteredList.addAll(listFull);
            } else {
                for (CSLModel item : listFull) {
                    // A row matches when the pattern occurs anywhere in its lower-cased code or
                    // name, e.g. "ab" matches the name "Kabir". The single | evaluates both tests
                    // before combining them.
                    if (item.getCode().toLowerCase().contains(filterPattern) | item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the contents of list in place instead of swapping the reference, so the
            // caller holding the same list sees the filtered rows.
            list.clear();
            list.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CSLAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Reassigns the shared inflater field from the parent on every call.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_csl, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CSLAdapter.MyViewHolder holder, int position) {
        // User type and permissions are read again on every bind. Permissions are tested with
        // contains, a substring match, so "23" passes both the "2" and "3" checks.
        sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String user_type = sharedPreferences.getString("user_type", "user");
        String permissions = sharedPreferences.getString("permissions", "0");
        final CSLModel rawData = list.get(position);
        // Loads the server image URL plus the stored image name, falling back to the add-photo
        // drawable on error, with its corners rounded at radius 300.
        Picasso.get()
                .load(URLs.CSL_IMAGE_URL + rawData.getImage())
                .error(R.drawable.ic_add_photo)
                .fit()
                .transform(new RoundedCornersTransformation(300, 0))
                .into(holder.image);
        holder.name.setText(rawData.getName());
        holder.address.setText(rawData.getAddress());
        // Each row type is checked against its own permission digit: customer "2", supplier "3",
        // lender "4", any other type "6"; admins pass every check. Without permission the balance
        // views are not touched in this bind.
        if (rawData.getType().equals("customer")) {
            if (user_type.equals("admin") | permissions.contains("2")) {
                // A negative balance is shown negated, in bold, with the debts label visible; e.g.
                // "-150.5" is parsed, multiplied by -1 and formatted from "150.5". A zero or
                // positive value is shown as stored, in normal weight, with the label hidden.
                if (Double.parseDouble(rawData.getBalance()) < 0) {
                    holder.debts.setVisibility(View.VISIBLE);
                    holder.balance.setTypeface(null, Typeface.BOLD);
                    holder.balance.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk));
                } else {
                    holder.debts.setVisibility(View.GONE);
                    holder.balance.setTypeface(null, Typeface.NORMAL);
                    holder.balance.setText(MainHelper.formatter("regular", -2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                }
            }
        } else if (rawData.getType().equals("supplier")) {
            // Suppliers use the same sign rule but mark negative balances with the owed label.
            if (user_type.equals("admin") | permissions.contains("3")) {
                if (Double.parseDouble(rawData.getBalance()) < 0) {
                    holder.owed.setVisibility(View.VISIBLE);
                    holder.balance.setTypeface(null, Typeface.BOLD);
                    holder.balance.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk));
                } else {
                    holder.owed.setVisibility(View.GONE);
                    holder.balance.setTypeface(null, Typeface.NORMAL);
                    holder.balance.setText(MainHelper.formatter("regular", -2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                }
            }
        } else if (rawData.getType().equals("lender")) {
            // Lenders follow the supplier rule and mark negative balances as owed.
            if (user_type.equals("admin") | permissions.contains("4")) {
                if (Double.parseDouble(rawData.getBalance()) < 0) {
                    holder.owed.setVisibility(View.VISIBLE);
                    holder.balance.setTypeface(null, Typeface.BOLD);
                    holder.balance.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk));
                } else {
                    holder.owed.setVisibility(View.GONE);
                    holder.balance.setTypeface(null, Typeface.NORMAL);
                    holder.balance.setText(MainHelper.formatter("regular", -2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                }
            }
        } else {
            // Any other type follows the customer rule, marking negatives with the debts label,
            // but checks permission "6".
            if (user_type.equals("admin") | permissions.contains("6")) {
                if (Double.parseDouble(rawData.getBalance()) < 0) {
                    holder.debts.setVisibility(View.VISIBLE);
                    holder.balance.setTypeface(null, Typeface.BOLD);
                    holder.balance.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk));
                } else {
                    holder.debts.setVisibility(View.GONE);
                    holder.balance.setTypeface(null, Typeface.NORMAL);
                    holder.balance.setText(MainHelper.formatter("regular", -2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                }
            }

        }


        // The ledger screen receives the row's id_csl, csl_id and name. Which action runs depends
        // on the class of the hosting screen, not on the row type.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CslLedgerActivity.class);
            intent.putExtra("id_csl", rawData.getId_csl());
            intent.putExtra("csl_id", rawData.getCsl_id());
            intent.putExtra("csl_name", rawData.getName());
            // On the customer, supplier and lender screens the ledger opens only for admins or for
            // users holding that screen's digit; otherwise the tap does nothing.
            if (context instanceof CustomerActivity) {
                if (user_type.equals("admin") | permissions.contains("2")) {
                    context.startActivity(intent);
                }
            } else if (context instanceof SupplierActivity) {
                if (user_type.equals("admin") | permissions.contains("3")) {
                    context.startActivity(intent);
                }
            } else if (context instanceof LenderActivity) {
                if (user_type.equals("admin") | permissions.contains("4")) {
                    context.startActivity(intent);
                }
            } else if (context instanceof NewSalesActivity | context instanceof NewSalesReturnActivity | context instanceof NewPurchaseActivity | context instanceof NewPurchaseReturnActivity | context instanceof NewPayment) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        // The menu is rebuilt on every long press; returning true consumes the press so the row's
        // click does not also fire.
        holder.itemView.setOnLongClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(context, holder.itemView, Gravity.RIGHT);
            // Uses reflection to find PopupMenu's private mPopup helper and call its
            // setForceShowIcon(true), so the icons set below are drawn. Any failure is printed and
            // the menu still shows, without icons.
            try {
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        assert menuPopupHelper != null;
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            MenuItem mnu_edit = popupMenu.getMenu().add(context.getString(R.string.edit));
            MenuItem mnu_delete = popupMenu.getMenu().add(context.getString(R.string.delete));
            MenuItem mnu_details = popupMenu.getMenu().add(context.getString(R.string.details));
            MenuItem mnu_call;
            // The call item is always added. When the number fails isValidMobileForSms it carries
            // the invalid-number text and a disabled phone icon, and its click does nothing.
            if (MainHelper.isValidMobileForSms(rawData.getMobile())) {
                mnu_call = popupMenu.getMenu().add(context.getString(R.string.voice_call));
                mnu_call.setIcon(R.drawable.ic_phone);
            } else {
                mnu_call = popupMenu.getMenu().add(context.getString(R.string.invalid_mobile_number));
                mnu_call.setIcon(R.drawable.ic_phone_disabled);
            }

            mnu_edit.setIcon(R.drawable.ic_edit);
            mnu_delete.setIcon(R.drawable.ic_delete);
            mnu_details.setIcon(R.drawable.ic_list);


            mnu_call.setOnMenuItemClickListener(item -> {
                if (MainHelper.isValidMobileForSms(rawData.getMobile())) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    intent.setData(Uri.parse("tel:" + rawData.getMobile()));
                    context.startActivity(intent);
                }
                return true;
            });

            // The delete item is visible only when isCslUsed returns true for this row's id_csl.
            mnu_delete.setVisible(mySQLiteHelper.isCslUsed(rawData.getId_csl()));

            mnu_delete.setOnMenuItemClickListener(item -> {
                // A csl_id of "0" marks a row handled only locally: the confirmation uses the
                // shift-delete message, and on confirm no request is sent.
                if (rawData.getCsl_id().equals("0")) {
                    delete_message = context.getString(R.string.confirm_shift_delete);
                } else {
                    delete_message = context.getString(R.string.confirm_delete);
                }

                alert = new AlertDialog.Builder(context);
                // The title quotes the row name, in English when lang is "en" and in Bengali
                // otherwise.
                if (lang.equals("en")) {
                    title = "Do you want to delete '" + rawData.getName() + "' ?";
                } else {
                    title = "আপনি কি '" + rawData.getName() + "' ডিলিট করতে চান?";
                }
                alert.setTitle(title);
                alert.setMessage(delete_message);
                alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

                });
                alert.setPositiveButton(R.string.delete, (dialog, which) -> {
                    // The progress dialog is shown for both paths and dismissed at the end of
                    // each.
                    progressDialog.show();
                    if (rawData.getCsl_id().equals("0")) {
                        // Local row: it is deleted from tbl_csl by id_csl, then removed from list
                        // by the bound position and from listFull by object.
                        mySQLiteHelper.deleteOfflineData("tbl_csl", "id_csl", rawData.getId_csl());
                        list.remove(position);
                        listFull.remove(rawData);
                        notifyDataSetChanged();
                        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                        // On the customer, supplier and lender screens the toolbar receives the
                        // new row count. Other screens have no toolbar count to update.
                        if (context instanceof CustomerActivity) {
                            ((CustomerActivity) context).setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
                        } else if (context instanceof SupplierActivity) {
                            ((SupplierActivity) context).setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
                        } else if (context instanceof LenderActivity) {
                            ((LenderActivity) context).setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
                        }
                        progressDialog.dismiss();
                    } else {
                        // Server row: the POST counts as done only when the body is exactly
                        // "success". Then tbl_csl is cleared by csl_id and the row is removed from
                        // both lists by object. Any other body only shows a failure toast.
                        StringRequest request = new StringRequest(Request.Method.POST, URLs.DELETE_CSL, response -> {
                            if (response.equals("success")) {
                                mySQLiteHelper.deleteOfflineData("tbl_csl", "csl_id", rawData.getCsl_id());
                                list.remove(rawData);
                                listFull.remove(rawData);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                                if (context instanceof CustomerActivity) {
                                    ((CustomerActivity) context).setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
                                } else if (context instanceof SupplierActivity) {
                                    ((SupplierActivity) context).setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
                                } else if (context instanceof LenderActivity) {
                                    ((LenderActivity) context).setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
                                }
                            } else {
                                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }, error -> {
                            // The error callback only chooses the toast: a general error when a
                            // network is connected, and a no-connection message otherwise.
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
                                // Form fields for the delete are the row's csl_id plus the
                                // signed-in user's names and ids loaded in the constructor.
                                Map<String, String> param = new HashMap<>();
                                param.put("csl_id", rawData.getCsl_id());
                                param.put("user_name", user_name);
                                param.put("user_name_bn", user_name_bn);
                                param.put("user_id", user_id);
                                param.put("agent_id", agent_id);
                                return param;
                            }
                        };
                        // Requests share one queue per adapter. Caching is off, so a delete reply is
                        // never served from Volley's cache.
                        RequestQueue sQueue = getRequestQueue();
                        request.setShouldCache(false);
                        sQueue.add(request);
                    }
                });
                alertDialog = alert.create();
                alertDialog.show();
                return true;
            });


            // Reads the language from settings to choose which updater name to show; it also
            // reassigns the shared sharedPreferences field, which the next bind resets to
            // userInfo.
            mnu_details.setOnMenuItemClickListener(menuItem -> {
                sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

                String language = sharedPreferences.getString("lang", "bn");

                //show details

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = null;
                // Customer and supplier screens inflate through their own activity inflater; every
                // other context uses LayoutInflater.from(context).
                if (context instanceof CustomerActivity) {
                    view = ((CustomerActivity) context).getLayoutInflater().inflate(R.layout.dialog_csl_details, null);
                } else if (context instanceof SupplierActivity) {
                    view = ((SupplierActivity) context).getLayoutInflater().inflate(R.layout.dialog_csl_details, null);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.dialog_csl_details, null);
                }

                TextView csl_code = Objects.requireNonNull(view).findViewById(R.id.txt_code);
                TextView csl_name = view.findViewById(R.id.txt_name);
                TextView csl_address = view.findViewById(R.id.txt_address);
                TextView csl_mobile_number = view.findViewById(R.id.txt_mobile_number);
                LinearLayout csl_discount_layout = view.findViewById(R.id.layout_discount);
                TextView csl_discount = view.findViewById(R.id.txt_discount);
                LinearLayout csl_balance_layout = view.findViewById(R.id.layout_balance);
                TextView csl_balance = view.findViewById(R.id.txt_balance);
                TextView csl_balance_type = view.findViewById(R.id.txt_balance_type);
                TextView send_sms = view.findViewById(R.id.txt_send_sms);
                TextView update_by = view.findViewById(R.id.txt_update_by);
                TextView updated_date = view.findViewById(R.id.txt_update_date);

                csl_name.setText(rawData.getName());
                csl_code.setText(MainHelper.formatter("regular", -1, rawData.getCode()));
                csl_address.setText(rawData.getAddress());
                csl_mobile_number.setText(rawData.getMobile());

                // The meaning of the sign differs by screen. On the customer screen a negative
                // balance is labelled debts and shown negated, e.g. -80 shows as 80 debts. On the
                // supplier and other screens a positive balance is labelled debts, and a zero or
                // negative one is labelled owed and shown negated, e.g. -80 shows as 80 owed.
                // Without the screen's permission the balance row is hidden.
                if (context instanceof CustomerActivity) {
                    if (user_type.equals("admin") | permissions.contains("2")) {
                        if (Double.parseDouble(rawData.getBalance()) < 0) {
                            csl_balance_type.setText(context.getString(R.string.debts));
                            csl_balance.setText(MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk)); // negative to positive convert
                        } else {
                            csl_balance_type.setText(context.getString(R.string.owed));
                            csl_balance.setText(MainHelper.formatter("special", 2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                        }
                    } else {
                        csl_balance_layout.setVisibility(View.GONE);
                    }
                    // Only the customer screen shows the discount row.
                    csl_discount.setText(MainHelper.formatter("regular", -1, rawData.getDiscount()));
                    csl_discount_layout.setVisibility(View.VISIBLE);
                } else if (context instanceof SupplierActivity) {
                    if (user_type.equals("admin") | permissions.contains("3")) {
                        if (Double.parseDouble(rawData.getBalance()) > 0) {
                            csl_balance_type.setText(context.getString(R.string.debts));
                            csl_balance.setText(MainHelper.formatter("special", 2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                        } else {
                            csl_balance_type.setText(context.getString(R.string.owed));
                            csl_balance.setText(MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk)); // negative to positive convert
                        }
                    } else {
                        csl_balance_layout.setVisibility(View.GONE);
                    }
                    csl_discount_layout.setVisibility(View.GONE);
                } else {
                    // Every screen that is neither customer nor supplier checks the lender digit
                    // "4".
                    if (user_type.equals("admin") | permissions.contains("4")) {
                        if (Double.parseDouble(rawData.getBalance()) > 0) {
                            csl_balance_type.setText(context.getString(R.string.debts));
                            csl_balance.setText(MainHelper.formatter("special", 2, rawData.getBalance()) + " " + context.getString(R.string.tk));
                        } else {
                            csl_balance_type.setText(context.getString(R.string.owed));
                            csl_balance.setText(MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(rawData.getBalance()) * -1)) + " " + context.getString(R.string.tk)); // negative to positive convert
                        }
                    } else {
                        csl_balance_layout.setVisibility(View.GONE);
                    }
                    csl_discount_layout.setVisibility(View.GONE);
                }

                // SMS shows as on unless the stored flag is exactly "0".
                send_sms.setText(context.getString(R.string.on));
                if (rawData.getSms().equals("0")) {
                    send_sms.setText(context.getString(R.string.off));
                }

                // The Bengali updater name is the default and is replaced by the English one only
                // when language is "en".
                update_by.setText(rawData.getBy_bn());
                if (language.equals("en")) {
                    update_by.setText(rawData.getBy());
                }

                updated_date.setText(MainHelper.dateTimeFormatter(rawData.getUpdated_at()));

                builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                });

                builder.setView(view);
                final Dialog dialog = builder.create();
                dialog.show();
                return true;
            });

            // Editing goes through the screen's static getInstance() rather than the context
            // object. Other screens have no edit dialog.
            mnu_edit.setOnMenuItemClickListener(item -> {
                if (context instanceof CustomerActivity) {
                    CustomerActivity.getInstance().openDialog(rawData.getId_csl(), rawData.getCsl_id(), rawData.getName(), rawData.getAddress(), rawData.getMobile(), rawData.getDiscount(), rawData.getBalance(), rawData.getSms());
                } else if (context instanceof SupplierActivity) {
                    SupplierActivity.getInstance().openDialog(rawData.getId_csl(), rawData.getCsl_id(), rawData.getName(), rawData.getAddress(), rawData.getMobile(), rawData.getDiscount(), rawData.getBalance(), rawData.getSms());
                } else if (context instanceof LenderActivity) {
                    LenderActivity.getInstance().openDialog(rawData.getId_csl(), rawData.getCsl_id(), rawData.getName(), rawData.getAddress(), rawData.getMobile(), rawData.getDiscount(), rawData.getBalance(), rawData.getSms());
                }
                return true;
            });

            popupMenu.show();
            return true;
        });

        // Opens a photo dialog for the row and stores it in shared fields (imageView, submit,
        // alertDialog2, image names) that the picker result and the upload read later; opening
        // another row's photo replaces them.
        holder.image.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_csl_details2, null);
            imageView = view.findViewById(R.id.image);
            TextView name = view.findViewById(R.id.name);
            TextView code = view.findViewById(R.id.code);
            TextView address = view.findViewById(R.id.address);
            TextView mobile = view.findViewById(R.id.mobile);
            TextView updated_by = view.findViewById(R.id.updated_by);
            AppCompatButton add_image = view.findViewById(R.id.btn_add_image);
            submit = view.findViewById(R.id.btn_submit);

            name.setText(rawData.getName());
            code.setText(rawData.getCode());
            address.setText(rawData.getAddress());
            mobile.setText(rawData.getMobile());
            updated_by.setText(rawData.getBy_bn());

            // The new file name is agent_id, a dash, the current epoch milliseconds and ".jpeg";
            // e.g. agent "7" at 1234 ms gives "7-1234.jpeg".
            image_name_new = agent_id + "-" + new Date().getTime() + ".jpeg";
            image_name_old = rawData.getImage();

            //load image

            Picasso.get()
                    .load(URLs.CSL_IMAGE_URL + rawData.getImage())
                    .placeholder(R.drawable.ic_add_photo)
                    .transform(new RoundedCornersTransformation(0, 0))
                    .into(imageView);

            builder.setView(view);

            alertDialog2 = builder.create();
            alertDialog2.show();

            // Each tap toggles the zoom around the tapped point: back to scale 1 if already zoomed
            // in, otherwise to scale 3.
            imageView.setOnPhotoTapListener((view12, x, y) -> {
                if (imageView.getScale() > 1f) {
                    imageView.setScale(1f, x, y, true);
                } else {
                    imageView.setScale(3f, x, y, true);
                }
            });

            // Local-only rows (csl_id "0") get no picker action, so their add-image button does
            // nothing.
            if (!rawData.getCsl_id().equals("0")) {
                // The picker crops to a square, applies compress(1024) and caps the result at 800
                // by 800; the result comes back to the host Activity under PICK_IMAGE_REQUEST.
                add_image.setOnClickListener(view1 -> ImagePicker.with((Activity) context)
                        .cropSquare()
                        .compress(1024)
                        .maxResultSize(800,800)
                        .start(PICK_IMAGE_REQUEST));
            }

            // Submit uploads whatever bitmap handleImagePickerResult last decoded.
            submit.setOnClickListener(view13 -> {
                //submit image
                submitImage(rawData.getCsl_id());

            });


        });

    }

    @Override
    public int getItemCount() {
        // Counts the shown, possibly filtered, list rather than listFull.
        return list.size();
    }


    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the default Locale and the context's resource configuration, then saves the code in
     * settings under "lang" with apply, which writes in the background.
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
     * Reads "lang" from settings, defaulting to "bn", stores it in the lang field and applies it
     * again through setLocale, which also saves it back.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        assert lang != null;
        setLocale(lang);
    }


    /**
     * Takes the given list as the shown list by reference and rebuilds listFull as a copy of it,
     * so the next search runs over the new data.
     */
    public void setData(List<CSLModel> filterList) {
        list = filterList;
        listFull = new ArrayList<>(filterList);
        notifyDataSetChanged();
    }


    /**
     * Built from the application context on the first call and reused after that.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Used only to choose which error toast to show; true when an active network reports that it
     * is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The host activity has to pass its activity result here, after a photo dialog has been
     * opened. Only a RESULT_OK for PICK_IMAGE_REQUEST that carries data is used: the picked URI is
     * decoded into bitmap, shown in the open dialog, and submit is enabled. A read failure is
     * printed and nothing changes.
     */
    public void handleImagePickerResult(int requestCode, int resultCode, @Nullable Intent data) {
        Uri uri;
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                uri = data.getData();
                // try-with-resources closes the stream after decoding, including when reading
                // throws.
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    imageView.setImageBitmap(bitmap);
                    submit.setEnabled(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which break the text
     * into lines.
     */
    private String createEncodedImageString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * The server replies with JSON. On "success", the "update" string becomes the csl marker in
     * tbl_update, the new image name is stored in tbl_csl and on the row, the dialog closes and the
     * locale is re-applied. Other messages only show a failure toast.
     */
    private void submitImage(String csl_id) {
        // Uses MainHelper's progress dialog instead of the adapter's own; the success, failure,
        // parse-error and network-error paths all dismiss it.
        mainHelper.showProgressDialog(context.getString(R.string.please_wait));
        StringRequest request = new StringRequest(Request.Method.POST, URLs.UPDATE_CSL_IMAGE, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                if (message.equals("success")) {
                    Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                    mySQLiteHelper.updateSingleColumn("csl", jsonObject.getString("update"));
                    mySQLiteHelper.updateCslImage(csl_id, image_name_new);
                    alertDialog2.dismiss();
                    //update view
                    for (CSLModel item : list) {
                        if (item.getCsl_id().equals(csl_id)) {
                            item.setImage(image_name_new);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    loadLocale();
                } else {
                    Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                }
                mainHelper.dismissProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                mainHelper.dismissProgressDialog();
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            mainHelper.dismissProgressDialog();
            if (isNetworkConnected()) {
                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The encoded image is built when Volley asks for the parameters, so it uses the
                // bitmap held at send time.
                Map<String, String> param = new HashMap<>();
                param.put("csl_id", csl_id);
                param.put("encodedImage", createEncodedImageString(bitmap));
                param.put("imageNameNew", image_name_new);
                param.put("imageNameOld", image_name_old);
                param.put("user_name", user_name);
                param.put("user_name_bn", user_name_bn);
                param.put("agent_id", agent_id);
                return param;
            }
        };
        RequestQueue sQueue = getRequestQueue();
        request.setShouldCache(false);
        // The timeout is raised to 30000 ms per attempt for the upload, with Volley's default
        // retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sQueue.add(request);
    }
}
