/*
 * Shows a list of EmployeeModel rows in a RecyclerView and gives each row a long-press popup menu
 * of actions. The constructor reads the saved language and the logged-in user's fields from shared
 * preferences once. onBindViewHolder uses user_type and permissions from those fields to decide
 * whether salary and balance are shown. The menu hands status changes and edits to
 * EmployeeActivity, opens a details dialog, or deletes the row. A delete either touches only the
 * local SQLite table (when employee_id is "0") or sends a Volley POST and then deletes locally.
 * The Context passed in must be an EmployeeActivity, because the menu handlers cast it to one.
 */
package AdapterClass;

import static android.content.Context.MODE_PRIVATE;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.EmployeeModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.teldano.hishaab.EmployeeActivity;
import com.teldano.hishaab.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.MyViewHolder> {

    /**
     * Backing rows for the adapter. setData replaces the list, and both delete paths remove
     * entries from it.
     */
    private List<EmployeeModel> list;
    private Context context;
    /**
     * title and delete_message are rebuilt each time the delete dialog opens. permissions is the
     * raw preference string, tested with contains rather than parsed.
     */
    private String title, delete_message, permissions;
    private LayoutInflater inflater;
    private SharedPreferences sharedPreferences, sp_info;
    /**
     * lang is set by loadLocale. active holds the label of the status menu item and is reassigned
     * on every long press.
     */
    private String user_name, user_name_bn, agent_id, user_id, user_type, lang, active;

    private ProgressDialog progressDialog;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    private MySQLiteHelper mySQLiteHelper;
    /**
     * Created lazily on the first server delete, then reused for later ones.
     */
    private RequestQueue requestQueue;

    /**
     * If anything here throws, the exception is only printed, and the fields after the failing
     * step stay null.
     */
    public EmployeeAdapter(List<EmployeeModel> list, Context context) {
        try {
            this.list = list;
            this.context = context;
            // Runs before any getString call, so the resources already use the saved language when
            // the progress dialog message is read.
            loadLocale();

            inflater = LayoutInflater.from(context);

            mySQLiteHelper = new MySQLiteHelper(context);

            sp_info             = context.getSharedPreferences("userInfo", MODE_PRIVATE);
            user_name           = sp_info.getString("user_name", "Data not found");
            user_name_bn        = sp_info.getString("user_name_bn", "Data not found");
            // Missing ids and type default to "0". These values are sent with every server delete
            // request.
            agent_id            = sp_info.getString("agent_id", "0");
            user_id             = sp_info.getString("user_id", "0");
            user_type           = sp_info.getString("user_type", "0");
            permissions         = sp_info.getString("permissions", "0");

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
        // Replaces the constructor's inflater with one from the parent's context before inflating
        // the row layout.
        inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_employee, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Both position and model are captured by the listeners below, so they refer to this
        // binding even when a menu is used later.
        EmployeeModel model = list.get(position);

        holder.code.setText(MainHelper.formatter("regular", -1, model.getEmployee_code()));
        holder.name.setText(model.getEmployee_name());
        holder.designation.setText(model.getEmployee_designation());

        // Money fields are shown when the user is "admin" or the permissions string contains "6";
        // otherwise all three views are hidden.
        if (user_type.equals("admin") | permissions.contains("6")) {
            holder.salary.setText(MainHelper.formatter("regular", -2, model.getEmployee_salary()) + " " + context.getString(R.string.tk));
            // The balance must be a numeric string, or parseDouble throws. For 0, both the balance
            // and the debts label are hidden. For "-250", the debts label shows and the balance
            // reads 250 in bold. For "300", it reads 300 in normal weight.
            if (Double.parseDouble(model.getEmployee_balance()) == 0) {
                holder.balance.setVisibility(View.GONE);
                holder.debts.setVisibility(View.GONE);
            } else {
                holder.balance.setVisibility(View.VISIBLE);
                if (Double.parseDouble(model.getEmployee_balance()) < 0) {
                    holder.debts.setVisibility(View.VISIBLE);
                    holder.balance.setTypeface(null, Typeface.BOLD);
                    holder.balance.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getEmployee_balance()) * -1)) + " " + context.getString(R.string.tk));
                } else {
                    holder.debts.setVisibility(View.GONE);
                    holder.balance.setTypeface(null, Typeface.NORMAL);
                    holder.balance.setText(MainHelper.formatter("regular", -2, model.getEmployee_balance()) + " " + context.getString(R.string.tk));
                }
            }
        } else {
            holder.salary .setVisibility(View.GONE);
            holder.balance.setVisibility(View.GONE);
            holder.debts  .setVisibility(View.GONE);
        }

        // A status of "1" shows the status icon; any other value hides it.
        if (model.getEmployee_status().equals("1")) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // Each long press builds a fresh popup, so labels and visibility reflect the model at the
        // time of the press.
        holder.itemView.setOnLongClickListener(v -> {

            // A status of "0" gets the deactivate label; every other status gets the activate
            // label.
            active = context.getString(R.string.activate);
            if (model.getEmployee_status().equals("0")) {
                active = context.getString(R.string.deactivate);
            }

            PopupMenu popup = new PopupMenu(context, holder.itemView, Gravity.RIGHT);

            // Force the popup menu to show item icons
            try {
                // Finds the PopupMenu's private field named mPopup and calls
                // setForceShowIcon(true) on its object. Any failure is caught and printed, and the
                // menu still opens.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(Objects.requireNonNull(menuPopupHelper).getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The local MenuItem named active hides the String field, so this.active is needed for
            // the label. The order of the add calls sets the order of the menu items.
            MenuItem active     = popup.getMenu().add(this.active);
            MenuItem edit       = popup.getMenu().add(context.getString(R.string.edit));
            MenuItem delete     = popup.getMenu().add(context.getString(R.string.delete));
            MenuItem details    = popup.getMenu().add(context.getString(R.string.details));

            edit    .setIcon(R.drawable.ic_edit);
            delete  .setIcon(R.drawable.ic_delete);
            details .setIcon(R.drawable.ic_list);
            if (model.getEmployee_status().equals("0")) {
                active.setIcon(R.drawable.ic_thumb_down);
            } else {
                active.setIcon(R.drawable.ic_thumb_up);
            }

            // Passes the current id and status; EmployeeActivity decides what the new status is.
            active.setOnMenuItemClickListener(menuItem -> {
                ((EmployeeActivity) context).changeStatus(model.getEmployee_id(), model.getEmployee_status());
                return true;
            });

            // The delete item is visible only when isEmployeeUsed returns true for this row's
            // id_employee.
            delete.setVisible(mySQLiteHelper.isEmployeeUsed(model.getId_employee()));
            delete.setOnMenuItemClickListener(menuItem -> {
                // Rows with employee_id "0" take the local-only delete path below, so they get the
                // confirm_shift_delete message.
                if (model.getEmployee_id().equals("0")) {
                    delete_message = context.getString(R.string.confirm_shift_delete);
                } else {
                    delete_message = context.getString(R.string.confirm_delete);
                }
                alert = new AlertDialog.Builder(context);
                // lang was read when the adapter was built. Any value other than "en" gives the
                // non-English title.
                if (lang.equals("en")) {
                    title = "Do you want to delete '" + model.getEmployee_name() + "' ?";
                } else {
                    title = "আপনি কি '" + model.getEmployee_name() + "' ডিলিট করতে চান?";
                }
                alert.setTitle(title);
                alert.setMessage(delete_message);
                alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
                });
                alert.setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Local path: deletes by id_employee and removes the entry at the position
                    // captured at bind time. The whole list is then refreshed, and the progress
                    // dialog is closed right away.
                    progressDialog.show();
                    if (model.getEmployee_id().equals("0")) {
                        mySQLiteHelper.deleteOfflineData("tbl_employee", "id_employee", model.getId_employee());
                        list.remove(position);
                        notifyDataSetChanged();
                        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else {
                        // Server path: only a response body exactly equal to "success" counts.
                        // Then the local row is deleted by employee_id and the model object is
                        // removed from the list. The progress dialog is dismissed on both
                        // outcomes.
                        StringRequest request = new StringRequest(Request.Method.POST, URLs.DELETE_EMPLOYEE, response -> {
                            if (response.equals("success")) {
                                mySQLiteHelper.deleteOfflineData("tbl_employee", "employee_id", model.getEmployee_id());
                                list.remove(model);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }, error -> {
                            // On a Volley error, isNetworkConnected picks the message: a general
                            // error when a network is up, a no-connection notice otherwise.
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
                                Map<String, String> params = new HashMap<>();
                                params.put("employee_id", model.getEmployee_id());
                                params.put("user_name", user_name);
                                params.put("user_name_bn", user_name_bn);
                                params.put("user_id", user_id);
                                params.put("agent_id", agent_id);

                                return params;
                            }
                        };
                        // One queue is shared by all deletes, and the response is kept out
                        // of Volley's cache.
                        if (requestQueue == null) {
                            requestQueue = Volley.newRequestQueue(context);
                        }
                        request.setShouldCache(false);
                        requestQueue.add(request);
                    }
                });
                alertDialog = alert.create();
                alertDialog.show();
                return true;
            });
            details.setOnMenuItemClickListener(menuItem -> {
                // Reads lang again from settings into a local variable. The dialog therefore
                // follows a language saved by setLocale after this adapter was built, unlike the
                // delete title, which uses the field.
                sharedPreferences = context.getSharedPreferences("settings", MODE_PRIVATE);
                String lang = sharedPreferences.getString("lang", "bn");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Inflates with a null root, so the dialog view gets its layout params when the
                // builder attaches it.
                View view = ((EmployeeActivity) context).getLayoutInflater().inflate(R.layout.dialog_employee_details, null);

                TextView txt_code = Objects.requireNonNull(view).findViewById(R.id.txt_code);
                TextView txt_name = view.findViewById(R.id.txt_name);
                TextView txt_designation = view.findViewById(R.id.txt_designation);
                TextView txt_salary = view.findViewById(R.id.txt_salary);
                LinearLayout layout_balance = view.findViewById(R.id.layout_balance);
                LinearLayout layout_salary = view.findViewById(R.id.layout_salary);
                TextView txt_balance = view.findViewById(R.id.txt_balance);
                TextView txt_balance_type = view.findViewById(R.id.txt_balance_type);
                TextView txt_joining_date = view.findViewById(R.id.txt_joining_date);
                TextView txt_update_by = view.findViewById(R.id.txt_update_by);
                TextView txt_update_date = view.findViewById(R.id.txt_update_date);

                txt_name.setText(model.getEmployee_name());
                txt_code.setText(MainHelper.formatter("regular", -1, model.getEmployee_code()));
                txt_designation.setText(model.getEmployee_designation());

                // Uses the same visibility rule as the row. A negative balance is labelled debts
                // and shown as its magnitude; zero or positive is labelled owed.
                if (user_type.equals("admin") | permissions.contains("6")) {
                    txt_salary.setText(MainHelper.formatter("special", 2, model.getEmployee_salary()) + " " + context.getString(R.string.tk));
                    if (Double.parseDouble(model.getEmployee_balance()) < 0) {
                        txt_balance_type.setText(R.string.debts);
                        txt_balance.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getEmployee_balance()) * -1)) + " " + context.getString(R.string.tk));
                    } else {
                        txt_balance_type.setText(R.string.owed);
                        txt_balance.setText(MainHelper.formatter("special", 2, model.getEmployee_balance()) + " " + context.getString(R.string.tk));
                    }
                } else {
                    layout_balance.setVisibility(View.GONE);
                    layout_salary.setVisibility(View.GONE);
                }
                // Shows the _bn updater name by default and replaces it with the English name when
                // lang is "en".
                txt_update_by.setText(model.getEmployee_by_bn());
                if (lang.equals("en")) {
                    txt_update_by.setText(model.getEmployee_by());
                }
                txt_joining_date.setText(MainHelper.DateFormatter(model.getEmployee_created_at()));
                txt_update_date.setText(MainHelper.dateTimeFormatter(model.getEmployee_updated_at()));

                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                });
                builder.setView(view);
                builder.create().show();
                return true;
            });

            edit.setOnMenuItemClickListener(menuItem -> {
                // Goes through the static EmployeeActivity.instance rather than the context. It
                // passes both ids and every editable field, so the dialog can be prefilled.
                EmployeeActivity.instance.openDialog(
                        model.getId_employee(), model.getEmployee_id(), model.getEmployee_name(),
                        model.getEmployee_designation(), model.getEmployee_salary(),
                        model.getEmployee_balance(), model.getEmployee_status()
                );
                return true;
            });

            popup.show();
            return true;
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps the list reference without copying it and redraws every row.
     */
    public void setData(List<EmployeeModel> data) {
        this.list = data;
        notifyDataSetChanged();  // Update the RecyclerView with the new data
    }

    /**
     * Sets the JVM default locale and the app's resource configuration, then saves lang under
     * "settings" so that loadLocale restores it next time.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);

        sharedPreferences = context.getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Restores the saved language, defaulting to "bn". It is called by the constructor before any
     * strings are loaded.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not repeat the
     * findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView code, name, designation, salary, balance, debts;
        private final ImageView status;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            code = itemView.findViewById(R.id.code);
            name = itemView.findViewById(R.id.name);
            designation = itemView.findViewById(R.id.designation);
            salary = itemView.findViewById(R.id.salary);
            balance = itemView.findViewById(R.id.balance);
            debts = itemView.findViewById(R.id.debts);
            status = itemView.findViewById(R.id.status);
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected. It is used
     * only to choose the delete error message.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
