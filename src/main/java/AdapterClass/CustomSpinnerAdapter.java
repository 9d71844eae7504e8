/*
 * Builds the views of a user spinner, using one row layout for both the closed spinner and its
 * dropdown through initView. Each row shows the user's name in the saved language and keeps the
 * user id in a hidden view.
 */
package AdapterClass;

import ModelClass.UserModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teldano.hishaab.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter {

    private final Context context;

    public CustomSpinnerAdapter(Context context, ArrayList<UserModel> userList) {
        // Resource id 0 is passed because initView inflates rows itself.
        super(context, 0, userList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //view of the selected item shown in the spinner
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // Language is re-read for every row, so a changed setting shows on the next redraw.
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("lang","bn");

        // A recycled row is reused when given; inflation happens only when there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_auto_customer, parent, false);
        }
        TextView id = convertView.findViewById(R.id.edt_auto_customer_id);
        TextView name = convertView.findViewById(R.id.edt_auto_customer_name);

        //set name text size
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

        // The id view stays hidden but is still filled below.
        id.setVisibility(View.GONE);

        // Items are cast to UserModel, so the list may hold only users. A null item leaves the
        // reused row's old texts in place.
        UserModel currentItem = (UserModel) getItem(position);
        if (currentItem != null) {
            id.setText(currentItem.getUser_id());
            if (lang.equals("bn")) {
                name.setText(currentItem.getUser_name_bn());
            } else {
                name.setText(currentItem.getUser_name());
            }
        }

        return convertView;
    }
}
