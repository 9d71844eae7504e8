/*
 * Renders rows of a product stock statement in a RecyclerView, each showing an id, a numbered
 * name, and in, out and stock figures. The list is held by reference and never changed here, so
 * the item count and binding follow whatever the caller puts in it. The constructor first applies
 * the language saved in the "settings" preferences, then reads the language and the user's type
 * and permissions.
 */
package AdapterClass;

import static HelperClass.MainHelper.formatter;

import ModelClass.ProductStatementModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.util.List;
import java.util.Locale;

public class ProductStatementAdapter extends RecyclerView.Adapter<ProductStatementAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private String lang;
    private String user_type;
    private String permissions;

    private final List<ProductStatementModel> list;
    private final Context context;

    public ProductStatementAdapter(List<ProductStatementModel> list, Context context) {
        this.list = list;
        this.context = context;
        // Exceptions during setup are only printed; fields assigned after the failing step stay
        // null.
        try {
            // Applied before anything else so that resources resolve in the saved language.
            loadLocale();
            inflater = LayoutInflater.from(context);
            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            lang = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", "bn");
            // Defaults to "user" when no type is stored, and permissions default to "0".
            user_type = sharedPreferences.getString("user_type", "user");
            permissions = sharedPreferences.getString("permissions", "0");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_product_statement, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ProductStatementModel data = list.get(position);

        holder.id.setText(data.getId());
        // The name is prefixed with the 1-based position and ". ", so the third row reads 3, a
        // dot, then the name, with the number passed through formatter.
        holder.name.setText(formatter("regular", -1, String.valueOf(position + 1)) + ". " + data.getName());
        // In, out and stock go through formatter with "special" and 1, where ProductAdapter passes
        // 2 for its amounts.
        holder.in.setText(formatter("special", 1, data.getIn()));
        holder.out.setText(formatter("special", 1, data.getOut()));
        holder.stock.setText(formatter("special", 1, data.getStock()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView id, name, in, out, stock;

        public MyViewHolder(View view) {
            super(view);
            id = view.findViewById(R.id.row_id);
            name = view.findViewById(R.id.row_name);
            in = view.findViewById(R.id.row_in);
            out = view.findViewById(R.id.row_out);
            stock = view.findViewById(R.id.row_stock);
        }
    }

    /**
     * Sets the JVM default locale and the resources' configuration, then saves the language to
     * "settings" for later loads.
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
    }

    public void loadLocale() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Local variable, defaulting to "bn"; the lang field is filled separately in the
        // constructor.
        String lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }//loadLocale

}//Adapter
