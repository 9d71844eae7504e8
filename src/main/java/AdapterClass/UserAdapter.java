/*
 * Shows UserModel records in RecyclerView rows, opens UserLedger on a tap and offers status, edit
 * and delete actions on a long press. The constructor applies the stored language the same way
 * TransactionAdapter does. It also reads the current user id from the "userInfo" settings,
 * defaulting to "0". Each bind re-reads "lang": "bn" picks the Bengali name and entry-by fields,
 * and any other value picks the English ones. The long-press actions cast the context to
 * UserActivity, so the adapter must be created with that activity for them to run.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.UserModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;
import com.teldano.hishaab.UserActivity;
import com.teldano.hishaab.UserLedger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<UserModel> userList;
    private String lang,active,user_id;
    private SharedPreferences sharedPreferences,sp_info;

    public UserAdapter(List<UserModel> userList, Context context) {

        this.userList = userList;
        this.context = context;

        // Exceptions from loading the locale, creating the inflater or reading the user id are
        // printed and swallowed.
        try {

            loadLocale();
            inflater = LayoutInflater.from(context);
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_id = sp_info.getString("user_id","0");

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_user, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        UserModel model = userList.get(position);

        if (lang.equals("bn")){
            holder.name.setText(model.getUser_name_bn());
            holder.by.setText(model.getUser_entry_by_bn());
        }else {
            holder.name.setText(model.getUser_name());
            holder.by.setText(model.getUser_entry_by());
        }

        // A status of "0" gets the thumb-up image here and the deactivate action in the menu. Any
        // other value is shown with thumb-down and offered activate.
        if (model.getUser_status().equals("0")){
            holder.status.setImageResource(R.drawable.ic_thumb_up);
        }else {
            holder.status.setImageResource(R.drawable.ic_thumb_down);
        }

        if (model.getUser_type().equals("admin")){
            holder.type.setText(context.getString(R.string.admin));
        }else {
            holder.type.setText(context.getString(R.string.user));
        }

        holder.mobile.setText(model.getUser_mobile());
        holder.balance.setText(MainHelper.formatter("regular",-2,model.getUser_balance()));
        holder.date.setText(MainHelper.dateTimeFormatter(model.getUser_created_at()));

        // The menu is rebuilt on every long press, so its labels and visibility reflect the model
        // as bound at that moment.
        holder.itemView.setOnLongClickListener(view -> {

            // The label starts as activate and switches to deactivate for status "0", matching the
            // row's thumb image.
            active = context.getString(R.string.activate);

            if (model.getUser_status().equals("0")){
                active = context.getString(R.string.deactivate);
            }

            // Gravity.RIGHT aligns the popup to the right edge of the row.
            PopupMenu popupMenu = new PopupMenu(context, holder.itemView,Gravity.RIGHT);

            // Force the popup menu to show item icons
            try {

                // Searches the PopupMenu's declared fields for one named mPopup and calls
                // setForceShowIcon(true) on the object it holds. If any reflective step throws,
                // the error is printed and the menu is still built and shown.
                Field[] fields = popupMenu.getClass().getDeclaredFields();

                for (Field field : fields) {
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

            // Items appear in the menu in the order they are added here.
            MenuItem status = popupMenu.getMenu().add(active);
            MenuItem update = popupMenu.getMenu().add(context.getString(R.string.edit));
            MenuItem delete = popupMenu.getMenu().add(context.getString(R.string.delete));

            // On the row whose id equals the stored user_id, delete and status change are hidden,
            // so those two actions are not offered for that account.
            if (user_id.equals(model.getUser_id())){
                delete.setVisible(false);
                status.setVisible(false);
            }

            // The icon mirrors the action: thumb up for activate, thumb down for deactivating a
            // status-"0" user.
            status.setIcon(R.drawable.ic_thumb_up);

            if (model.getUser_status().equals("0")){
                status.setIcon(R.drawable.ic_thumb_down);
            }

            update.setIcon(R.drawable.ic_edit);
            delete.setIcon(R.drawable.ic_delete);

            // Passes the current status so UserActivity can decide the new one. Returning true
            // marks the click as handled.
            status.setOnMenuItemClickListener(menuItem -> {
                ((UserActivity)context).changeStatus(model.getUser_id(), model.getUser_status());
                return true;
            });

            // Hands every editable field, including balance, type and permissions, to the
            // activity's edit dialog.
            update.setOnMenuItemClickListener(menuItem -> {
                ((UserActivity)context).openDialog(model.getUser_id(),model.getUser_name(),model.getUser_name_bn(),
                        model.getUser_mobile(),model.getUser_balance(),model.getUser_type(),model.getUser_permissions());
                return true;
            });

            delete.setOnMenuItemClickListener(menuItem -> {
                ((UserActivity)context).deleteUser(model.getUser_id());
                return true;
            });

            popupMenu.show();

            return true;
        });

        // A plain tap opens the user's ledger, passing the id and both names.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, UserLedger.class);
            intent.putExtra("user_id",model.getUser_id());
            intent.putExtra("user_name",model.getUser_name());
            intent.putExtra("user_name_bn",model.getUser_name_bn());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView name, mobile, type, balance,by,date;
        private final ImageView status;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            status = itemView.findViewById(R.id.img_status);
            name = itemView.findViewById(R.id.txt_user_name);
            mobile = itemView.findViewById(R.id.txt_mobile_number);
            type = itemView.findViewById(R.id.txt_type);
            balance = itemView.findViewById(R.id.txt_balance);
            by = itemView.findViewById(R.id.txt_entry_by);
            date = itemView.findViewById(R.id.txt_entry_date);

        }
    }

    /**
     * Sets the process-wide default Locale and the resource configuration, then persists lang
     * asynchronously with apply.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();

    }

    /**
     * Reads the stored language, defaulting to "bn", and reapplies it through setLocale, which
     * writes the same value back.
     */
    public void loadLocale() {

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);

    }
}
