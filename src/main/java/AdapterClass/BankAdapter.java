/*
 * Lists bank accounts in a RecyclerView, showing each row's serial number and name, plus the
 * formatted balance for admins or for users whose permissions contain 5. A long press opens a
 * popup with two actions. Edit hands the account to BankAccount.instance.openDialog. Delete asks
 * for confirmation, then posts the account and the signed-in user's details to the delete URL with
 * Volley. On a "success" reply it removes the account from the local SQLite table and from the
 * list. A plain tap opens UserLedger for the account. User details are read once from the
 * "userInfo" preferences in the constructor, and the language comes from "settings".
 */
package AdapterClass;

import Fragment.BankAccount;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.BankAccountModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.R;
import com.teldano.hishaab.UserLedger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.MyViewHolder> {

    /**
     * Replaced in onCreateViewHolder by an inflater from the parent's context, so the
     * constructor's inflater only serves until the first row is created.
     */
    private LayoutInflater inflater;
    /**
     * Backing list for every row. setData swaps the reference and a successful delete removes from
     * it, so it must be a mutable list.
     */
    private List<BankAccountModel> bankList;
    private final Context context;
    /**
     * Confirmation title, rebuilt in the current language each time delete is chosen, so it always
     * names the tapped row's account.
     */
    private String title;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * These user fields are read once in the constructor and posted with every delete request. A
     * missing key leaves the literal text "Data not found" in the field.
     */
    private String user_id;
    private String agent_id;
    private String user_name;
    private String user_name_bn;
    private String user_type;
    private String permissions;
    /**
     * Holds the "settings" preferences, last assigned by loadLocale or setLocale.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Language code read by loadLocale, "bn" when nothing is saved. Only the exact value "en"
     * gives the English delete title; every other value gives the Bangla one.
     */
    private String lang;
    /**
     * Non-cancelable progress dialog shown while a delete is in flight. Both the success and the
     * error callback dismiss it.
     */
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    /**
     * loadLocale runs first so that lang is set before any delete title is built. Any exception in
     * this block is printed and construction goes on, leaving later fields unset.
     */
    public BankAdapter(List<BankAccountModel> bankList, Context context) {
        this.bankList = bankList;
        this.context = context;
        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
            mySQLiteHelper = new MySQLiteHelper(context);
            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_name = sharedPreferences.getString("user_name", "Data not found");
            user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
            agent_id = sharedPreferences.getString("agent_id", "Data not found");
            user_id = sharedPreferences.getString("user_id", "Data not found");
            user_type = sharedPreferences.getString("user_type", "Data not found");
            permissions = sharedPreferences.getString("permissions", "Data not found");

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, so the layout is inflated with attachToRoot false.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_auto_bank_account, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Role and permissions are re-read on every bind, with "user" and "0" as defaults. The tap
        // listener below captures the same values.
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String type = preferences.getString("user_type","user");
        String permission = preferences.getString("permissions","0");

        BankAccountModel model = bankList.get(position);

        // The id view carries the model id. The serial number comes from the adapter position, so
        // position 0 shows 1.
        holder.id.setText(model.getId());
        holder.itemView.setPadding(20,20,15,20);
        holder.slNo.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        holder.balance.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

        holder.slNo.setText(MainHelper.formatter("regular",-1,String.valueOf(position+1)));
        holder.name.setText(model.getName());
        // The single | evaluates both tests. The balance is set when the type is exactly "admin"
        // or the permissions text contains the character 5 anywhere, for example "5" or "2,5".
        if (type.equals("admin") | permission.contains("5")) {
            holder.balance.setText(MainHelper.formatter("regular",-2,model.getBalance())+" "+context.getString(R.string.tk));
        }

        holder.itemView.setOnLongClickListener(view -> {
            // The menu is anchored to the row and aligned to its right edge.
            PopupMenu popupMenu = new PopupMenu(context, holder.itemView, Gravity.RIGHT);
            try {
                // Finds PopupMenu's private mPopup helper by reflection and calls
                // setForceShowIcon(true) on it, so the edit and delete icons are drawn. If any
                // step throws, the error is printed and the menu still opens, without icons.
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
            } catch (Throwable e) {
                e.printStackTrace();
            }

            MenuItem edit = popupMenu.getMenu().add(context.getString(R.string.edit));
            MenuItem delete = popupMenu.getMenu().add(context.getString(R.string.delete));
            edit.setIcon(R.drawable.ic_edit);
            delete.setIcon(R.drawable.ic_delete);

            // Edit goes through the static BankAccount instance, passing id, name and balance so
            // its dialog can be filled.
            edit.setOnMenuItemClickListener(menuItem -> {
                BankAccount.instance.openDialog(model.getId(), model.getName(), model.getBalance());
                return true;
            });

            delete.setOnMenuItemClickListener(menuItem -> {
                alert = new AlertDialog.Builder(context);

                if (lang.equals("en")) {
                    title = "Do you want to delete '" + model.getName() + "' ?";
                } else {
                    title = "আপনি কি '" + model.getName() + "' ডিলিট করতে চান?";
                }

                alert.setTitle(title);
                alert.setMessage(R.string.confirm_delete);

                // Cancel only closes the dialog; nothing is sent.
                alert.setNegativeButton(R.string.cancel, (dialog, which) -> {

                });

                // Confirming sends the delete. The progress dialog blocks the screen until one of
                // the two callbacks below dismisses it.
                alert.setPositiveButton(R.string.delete, (dialog, which) -> {
                    progressDialog.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.DELETE_BANK_ACCOUNT, response -> {
                        progressDialog.dismiss();
                        // Only the exact reply "success" counts. Any other text, including
                        // "success" with surrounding spaces, shows the failure toast and leaves
                        // the list and database untouched.
                        if (response.equals("success")) {
                            //delete SQLite data
                            mySQLiteHelper.deleteOfflineData("tbl_bank_account","bank_account_id",model.getId());
                            // Removes the entry for this row's model, then redraws the whole list.
                            bankList.remove(model);
                            notifyDataSetChanged();
                            Toast.makeText(context, R.string.delete_successful,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(context,R.string.failure,Toast.LENGTH_SHORT).show();
                        }
                    }, error -> {
                        progressDialog.dismiss();
                        // Network errors are split by whether a connection exists: connected shows
                        // the generic error, unconnected shows the no-connection message.
                        if(isNetworkConnected()) {
                            Toast.makeText(context,R.string.error_message,Toast.LENGTH_LONG).show();
                        } else{
                            Toast.makeText(context,R.string.no_data_connection,Toast.LENGTH_LONG).show();
                        }
                    }){
                        @Override
                        protected Map<String,String> getParams(){
                            Map<String, String> params = new HashMap<>();
                            params.put("bank_account_id",model.getId());
                            params.put("bank_account_name",model.getName());
                            params.put("bank_account_balance",model.getBalance());
                            params.put("user_name",user_name);
                            params.put("user_name_bn",user_name_bn);
                            params.put("user_id", user_id);
                            params.put("agent_id", agent_id);
                            // Joins the row's update time and the user id with a plus sign. For an
                            // update time X and user id 7 the value is "X+7".
                            params.put("unique",model.getUpdate_at()+"+"+ user_id);
                            return params;
                        }
                    };
                    // One request queue is created on the first delete and reused.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                    //set cache false
                    stringRequest.setShouldCache(false);
                    // Adding to the queue starts the request asynchronously; the response or error
                    // callback runs later on the main thread.
                    requestQueue.add(stringRequest);
                });
                // A new builder and dialog are made for each delete, so the title always matches
                // the tapped row.
                alertDialog = alert.create();
                alertDialog.show();

                return true;
            });
            popupMenu.show();
            return true;
        });

        // A tap passes user_id "0" and the account id as bank_id, with the account name in both
        // name extras. Without the admin type or a permission containing 5, the tap does nothing.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, UserLedger.class);
            intent.putExtra("user_id", "0");
            intent.putExtra("user_name", model.getName());
            intent.putExtra("user_name_bn", model.getName());
            intent.putExtra("bank_id",model.getId());

            if (type.equals("admin") | permission.contains("5")) {
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<BankAccountModel> bankAccountList) {
        this.bankList = bankAccountList;
        notifyDataSetChanged();
    }

    /**
     * Sets the process default locale and this context's resource configuration to the given code.
     * It then saves the code under "lang" in "settings"; apply writes the file in the background.
     */
    public void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        //set locale
        String LANG_CURRENT = "lang";
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LANG_CURRENT, localeName);
        editor.apply();
    }

    /**
     * Reads the saved language, defaulting to "bn", and re-applies it through setLocale, which
     * writes the same value back.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String langPref = "lang";
        lang = sharedPreferences.getString(langPref, "bn");
        setLocale(lang);
    }

    //check network connectivity
    private boolean isNetworkConnected() {
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Caches the row's four text views so binding does no lookups by id.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView slNo, id, name, balance;

        public MyViewHolder(View itemView) {
            super(itemView);
            slNo = itemView.findViewById(R.id.edt_sl_no);
            id = itemView.findViewById(R.id.edt_id);
            name = itemView.findViewById(R.id.edt_name);
            balance = itemView.findViewById(R.id.edt_balance);
        }
    }
}
