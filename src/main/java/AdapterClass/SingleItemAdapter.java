/*
 * Lists TBCModel items with a serial number, name and id, and gives an edit and delete popup on
 * long press. Edit calls openDialog on the MngBrand or MngCategory instance, depending on the
 * fragment in frameContainer; any other fragment goes to MngType. Delete asks for confirmation. An
 * item whose tbc_id is "0" is removed only from the local table tbl_tbc. Any other item is posted
 * to DELETE_TBC with the user's identity and removed locally once the server answers "success".
 * Each bind casts the context to InitialActivity.
 */
package AdapterClass;

import Fragment.MngBrand;
import Fragment.MngCategory;
import Fragment.MngType;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TBCModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.InitialActivity;
import com.teldano.hishaab.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleItemAdapter extends RecyclerView.Adapter<SingleItemAdapter.MyViewHolder> {

    private final Context context;
    private List<TBCModel> list;
    private LayoutInflater inflater;
    private final MySQLiteHelper mySQLiteHelper;

    /**
     * A new builder and dialog are made on each delete tap; the fields only hold the latest ones.
     */
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    /**
     * Read once in the constructor, with "Data not found" when a key is missing, and sent with
     * every server delete.
     */
    private String user_name, user_name_bn, agent_id, user_id;
    private String delete_message, title, lang;

    private SharedPreferences sharedPreferences, sp_info, sp_update;

    /**
     * Shown before a server delete and dismissed in both the success and error callbacks. It is
     * not cancelable, so the user waits for one of them.
     */
    private ProgressDialog progressDialog;

    /**
     * Created on the first server delete, from the application context, and then reused.
     */
    private RequestQueue requestQueue;

    /**
     * Language, user info and the progress dialog load only here. Changes to the stored user
     * details need a new adapter to take effect.
     */
    public SingleItemAdapter(List<TBCModel> list, Context context) {
        this.list = list;
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);

        try {
            loadLocale();
            inflater = LayoutInflater.from(context);

            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            sp_update = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
            user_name = sp_info.getString("user_name","Data not found");
            user_name_bn = sp_info.getString("user_name_bn","Data not found");
            agent_id = sp_info.getString("agent_id","Data not found");
            user_id = sp_info.getString("user_id","Data not found");

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public SingleItemAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (inflater = LayoutInflater.from(parent.getContext())).inflate(R.layout.row_single_item,parent,false);
        return new SingleItemAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SingleItemAdapter.MyViewHolder holder, int position) {

        // The top fragment is looked up on each bind and captured by the edit handler to choose
        // which manager screen opens.
        Fragment frag_top = ((InitialActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameContainer);

        TBCModel tbcModel = list.get(position);

        // The serial number is position + 1, so the first item shows 1.
        holder.slNO.setText(MainHelper.formatter("regular", -1, String.valueOf(position+1)));
        holder.name.setText(tbcModel.getTbc_name());

        holder.id.setText(tbcModel.getTbc_id());

        // Returning true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(view -> {

            PopupMenu popupMenu = new PopupMenu(context, holder.itemView, Gravity.RIGHT);

            // force the popup to show menu item icons
            try {
                // Finds PopupMenu's field named "mPopup", makes it accessible, and calls
                // setForceShowIcon(true) on the object it holds. Any failure, such as the field or
                // method being absent, is caught as Throwable and printed, and the popup still
                // shows, only without icons.
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        // Class.forName on the object's own class name gives its runtime class.
                        // requireNonNull throws when the field is null, and that is caught below.
                        Class<?> classPopupHelper = Class.forName(Objects.requireNonNull(menuPopupHelper).getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            //adding edit and delete menu on record select
            MenuItem edit = popupMenu.getMenu().add(context.getString(R.string.edit));
            MenuItem delete = popupMenu.getMenu().add(context.getString(R.string.delete));

            //adding icons on edit and delete menu
            edit.setIcon(R.drawable.ic_edit);
            delete.setIcon(R.drawable.ic_delete);

            edit.setOnMenuItemClickListener(item2 -> {

                // Any fragment that is not MngBrand or MngCategory, including a null lookup, opens
                // the MngType dialog.
                if (frag_top instanceof MngBrand) {
                    MngBrand.getInstance().openDialog(tbcModel.getId_tbc(), tbcModel.getTbc_id(), tbcModel.getTbc_name());
                } else if (frag_top instanceof MngCategory) {
                    MngCategory.getInstance().openDialog(tbcModel.getId_tbc(), tbcModel.getTbc_id(), tbcModel.getTbc_name());
                }  else {
                    MngType.getInstance().openDialog(tbcModel.getId_tbc(), tbcModel.getTbc_id(), tbcModel.getTbc_name());
                }

                return true;
            });

            delete.setOnMenuItemClickListener(menuItem -> {

                // An item with tbc_id "0" gets the shift-delete message, and below it is deleted
                // locally only, with no server call.
                if (tbcModel.getTbc_id().equals("0"))
                    delete_message = context.getString(R.string.confirm_shift_delete);
                else
                    delete_message = context.getString(R.string.confirm_delete);

                alert = new AlertDialog.Builder(context);

                // Only "en" gives the English title; "bn" and every other saved value give the
                // Bengali one.
                if (lang.equals("en"))
                    title = "Do you want to delete '" + tbcModel.getTbc_name() + "' ?";
                else
                    title = "আপনি কি '" + tbcModel.getTbc_name() + "' ডিলিট করতে চান?";

                alert.setTitle(title);
                alert.setMessage(delete_message);
                alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
                });
                alert.setPositiveButton(R.string.delete, (dialog, which) -> {

                    //delete without service
                    if (tbcModel.getTbc_id().equals("0")){
                        // This local-only delete is keyed by id_tbc rather than tbc_id, which is
                        // "0" on this branch.
                        mySQLiteHelper.deleteOfflineData("tbl_tbc","id_tbc", tbcModel.getId_tbc());
                        // It removes the position captured when the row was bound.
                        // notifyDataSetChanged then rebinds every row, so serial numbers and
                        // captured positions are refreshed.
                        list.remove(position);
                        notifyDataSetChanged();
                    }else {
                        progressDialog.show();
                        // Volley runs the response and error callbacks on the main thread, so they
                        // can touch the list and show toasts.
                        StringRequest request = new StringRequest(Request.Method.POST, URLs.DELETE_TBC, response -> {
                            progressDialog.dismiss();

                            try {
                                // The reply must be a JSON object with "message". Any value other
                                // than "success" leaves the list as it is, with no toast, and
                                // malformed JSON is only printed.
                                JSONObject object = new JSONObject(response);
                                String message = object.getString("message");
                                if (message.equals("success")) {

                                    // After the server confirms, the local row is deleted by
                                    // tbc_id, then the list entry is removed.
                                    mySQLiteHelper.deleteOfflineData("tbl_tbc", "tbc_id", tbcModel.getTbc_id());
                                    list.remove(position);
                                    notifyDataSetChanged();

                                    Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();

                                    // The default is true, so the "update" value from the reply is
                                    // stored only when "isTBC" was saved as false. If "update" is
                                    // missing, getString throws after the delete and toast have
                                    // already happened, and the catch below prints it.
                                    if (!sp_update.getBoolean("isTBC", true)) {
                                        mySQLiteHelper.updateSingleColumn("tbc", object.getString("update"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }, error -> {
                            // The toast depends on the connection: with a network, the generic
                            // error message; without one, the no-data-connection message.
                            progressDialog.dismiss();
                            if (isNetworkConnected())
                                Toast.makeText(context, R.string.error_message, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                // Sent as POST form fields: the item's id, name and type plus the
                                // user identity read in the constructor.
                                Map<String, String> map = new HashMap<>();
                                map.put("tbc_id", tbcModel.getTbc_id());
                                map.put("tbc_name", tbcModel.getTbc_name());
                                map.put("tbc_type", tbcModel.getTbc_type());
                                map.put("user_name", user_name);
                                map.put("user_name_bn", user_name_bn);
                                map.put("user_id", user_id);
                                map.put("agent_id", agent_id);
                                return map;
                            }
                        };

                        // One queue is created on the first delete and reused. Caching is turned
                        // off for this request.
                        if (requestQueue == null)
                            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                        request.setShouldCache(false);
                        requestQueue.add(request);
                    }
                });
                // The dialog is built and shown on each delete tap. The listeners above run only
                // when a button is pressed.
                alertDialog = alert.create();
                alertDialog.show();

                return true;
            });

            // The popup is built fresh on every long press, so the items and listeners always
            // match the current item.
            popupMenu.show();

            return true;
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView slNO, name, id;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            slNO = itemView.findViewById(R.id.sl_no);
            name = itemView.findViewById(R.id.name);
            id = itemView.findViewById(R.id.id);
        }
    }

    /**
     * The new list is kept by reference, and every row is redrawn.
     */
    public void setData(List<TBCModel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Sets the default locale and the resources configuration, then saves the code under "lang".
     * The lang field that the dialog title uses is set only by loadLocale.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        //saving data to shared preference
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // "bn" is used when nothing is saved, and setLocale stores it back.
        String Language = sharedPreferences.getString("lang", "bn");
        lang = Language;
        setLocale(Language);
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private  boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }
}
