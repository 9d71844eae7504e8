/*
 * Shows the user's category entries from a local SQLite table, lets the user add or rename one in
 * a dialog, and keeps the table in step with a server through Volley POST requests. On view
 * creation it shows local rows if the table has any under "All", or else downloads the list,
 * stores each row and then shows it. The dialog's save button sends a new name to a local insert
 * followed by a sync, an unsynced entry to a local update, and a synced entry to a server edit and
 * then the same local update. The dialog, its text field, the list and one request queue live in
 * fields shared by these callbacks, so the edit paths run only after openDialog has built the
 * dialog. Other code can reach the live fragment through getInstance and refresh it with
 * showUpdatedData.
 */
package Fragment;

import AdapterClass.SingleItemAdapter;
import AdapterClass.SuggestionsAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.SuggestionsModel;
import ModelClass.TBCModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MngCategory extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView only while it still points at this
     * fragment, so an older fragment's teardown cannot clear a newer one.
     */
    public static MngCategory instance;


    private RecyclerView recyclerview;
    private SingleItemAdapter adapter;

    /**
     * The user and agent values come from the "userInfo" preferences and go into every request
     * body; title is reset on each openDialog call.
     */
    private String user_name, user_name_bn, user_id, agent_id, title, lang, unique;

    private TextInputLayout til_name;

    /**
     * Each refresh replaces this reference with a new list read from SQLite instead of filling the
     * old one, and the adapter is handed the new list.
     */
    private List<TBCModel> list;
    private List<SuggestionsModel> suggestionsList;

    private SuggestionsAdapter sg_adapter;


    /**
     * Holds only the most recently built request; queue starts null and is created by the first
     * request that needs it.
     */
    private StringRequest request;
    private RequestQueue queue;
    private ProgressDialog progressDialog;
    private LinearLayout progressBar;
    /**
     * Three preference files: "userInfo" for identity, "updates" for sync flags edited through
     * ed_update, and "settings" for the language.
     */
    private SharedPreferences sharedPreferences, sp_update, sharedPreferences2;
    private SharedPreferences.Editor ed_update;

    private AlertDialog.Builder alert;
    /**
     * Kept as a field so the save handler and the network callbacks can dismiss the open dialog.
     */
    private AlertDialog alertDialog;

    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;

    /**
     * The editable text inside til_name; addNew, offlineEdit and onlineEdit all read the name from
     * it, trimmed, at the moment they run.
     */
    private MaterialAutoCompleteTextView auto_name;


    public static MngCategory getInstance() {
        return instance;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Each new view overwrites this static reference, so getInstance returns the fragment
        // created most recently, or null while no view exists.
        MngCategory.instance = this;
        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        dataSyncHelper = new DataSyncHelper(requireActivity());
        View root = inflater.inflate(R.layout.fragment_mng_category, container, false);

        sharedPreferences = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sharedPreferences2 = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp_update = requireActivity().getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();

        lang = sharedPreferences2.getString("lang", "bn");

        // Missing keys fall back to "Data not found" for names and "0" for ids, and these
        // fallbacks are sent to the server as they are.
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        user_id = sharedPreferences.getString("user_id", "0");

        agent_id = sharedPreferences.getString("agent_id", "0");


        recyclerview = root.findViewById(R.id.recyclerview);
        progressBar = root.findViewById(R.id.progressBar);
        FloatingActionButton fab = root.findViewById(R.id.add_new);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();
        suggestionsList = new ArrayList<>();


        // The check counts rows of any type, then loads only "category" rows, so a table holding
        // only other types still skips the download and shows an empty list.
        if (mySQLiteHelper.fetchTbcList("All").size() > 0) {
            list = mySQLiteHelper.fetchTbcList("category");
            showData();
        } else {
            fetchList();
        }


        // fetchList above shows progress with progressBar, not this dialog, so building the dialog
        // after that call is enough for onlineEdit, its only user.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);


        // "Not_id" as the local id marks a new entry, and the empty name keeps the "nothing
        // changed" test from matching any real input.
        fab.setOnClickListener((View v) -> openDialog("Not_id", "Not_id", ""));


        // Both sync helpers are started each time the view is created, whether or not the list
        // came from SQLite.
        dataSyncHelper.updateTBC();
        dataSyncHelper.checkUpdates();

        return root;
    }


    public void openDialog(String id, String onlineId, String name) {
        // A random value from 0 up to 999,999,999, drawn afresh each time the dialog opens.
        unique = String.valueOf(new Random().nextInt(1000000000));

        alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_single_item, null);

        TextView txt_save = view.findViewById(R.id.txt_save);
        til_name = view.findViewById(R.id.edt_single_item_name);
        auto_name = (MaterialAutoCompleteTextView) til_name.getEditText();
        Button btn_clear = view.findViewById(R.id.btn_clear);

        // Two spaces trim to an empty string, so pressing save after clearing only focuses the
        // field.
        btn_clear.setOnClickListener(v -> auto_name.setText("  "));

        til_name.setHint(getString(R.string.category));

        if (id.equals("Not_id")) {
            title = getString(R.string.add_new_category);
        } else {
            title = getString(R.string.edit_category);
            Objects.requireNonNull(auto_name).setText(name);

        }
        alert.setView(view);

        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(title);
        alertDialog.show();

        // A trimmed empty name only moves focus; a name equal to the original, such as "Food" left
        // unchanged, shows "nothing changed"; any other name goes to the add or edit path.
        txt_save.setOnClickListener(v -> {

            if (Objects.requireNonNull(auto_name).getText().toString().trim().isEmpty()) {
                til_name.requestFocus();
            } else if (name.equals(Objects.requireNonNull(auto_name).getText().toString().trim())) {
                Toast.makeText(getActivity(), R.string.nothing_changed, Toast.LENGTH_SHORT).show();

            } else {
                if (id.equals("Not_id")) {
                    addNew();
                } else {
                    // An online id of "0" means the entry has not been synced to the server yet
                    if (onlineId.equals("0")) {
                        offlineEdit(id);
                    } else {
                        onlineEdit(id, onlineId, name);
                    }

                }
            }
        });


        // Suggestions are requested every time a dialog opens and are attached to the field once
        // they arrive.
        fetchAutoSuggestions();
    }

    /**
     * tbc_id is the server id and tbc_name the name before editing; the new name is read from
     * auto_name when Volley builds the body.
     */
    private void onlineEdit(String id, String tbc_id, String tbc_name) {
        progressDialog.show();

        request = new StringRequest(Request.Method.POST, URLs.EDIT_TBC, response -> {
            // A screen rebuilt meanwhile (a rotation) leaves this fragment without its activity.
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The progress dialog closes before the message is read; any message other than
                // "success" leaves the edit dialog open with no toast.
                progressDialog.dismiss();
                String message = jsonObject.getString("message");

                if (message.equals("success")) {
                    alertDialog.dismiss();

                    offlineEdit(id);
                    Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

                    // The "isTBC" flag defaults to true, so only a stored false makes the server's
                    // "update" value get written through updateSingleColumn under "tbc".
                    if (!sp_update.getBoolean("isTBC", true)) {
                        mySQLiteHelper.updateSingleColumn("tbc", jsonObject.getString("update"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }, error -> {
            // Any exception thrown while showing the toast is caught here and printed, not passed
            // on.
            try {
                progressDialog.dismiss();
                if (isNetworkConnected()) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("user_id", user_id);
                params.put("user_name", user_name);
                params.put("user_name_bn", user_name_bn);

                params.put("tbc_id", tbc_id);
                params.put("tbc_name", auto_name.getText().toString().trim());
                params.put("tbc_name_old", tbc_name);

                // The type is fixed, so this screen only ever edits entries of type "category".
                params.put("tbc_type", "category");


                return params;
            }
        };
        // All requests share one queue built from the activity.
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false); // Disable Caching of this request

        queue.add(request);

    }

    private void offlineEdit(String id) {
        // Renames the local row by its local id and stamps it with the current time from
        // MainHelper.
        mySQLiteHelper.updateTBC(id, auto_name.getText().toString().trim(), MainHelper.get_now(requireActivity(),"created_at"));
        Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

        // The old list is emptied before the reference moves to the freshly read list handed to
        // the adapter.
        list.clear();
        list = mySQLiteHelper.fetchTbcList("category");
        adapter.setData(list);
        alertDialog.dismiss();

    }

    private void addNew() {
        // The entry is saved locally first; submitTBC then runs after the list is redrawn and the
        // dialog has closed.
        mySQLiteHelper.addTBC(auto_name.getText().toString().trim(), "category", MainHelper.get_now(requireActivity(),"created_at"));
        Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

        list.clear();
        list = mySQLiteHelper.fetchTbcList("category");
        // The adapter is null if showData has not run yet, which happens while the first download
        // is still running.
        if (adapter == null) showData(); else adapter.setData(list);
        alertDialog.dismiss();

        dataSyncHelper.submitTBC();
    }

    private void fetchAutoSuggestions() {

        // Emptied before the request so results from an earlier dialog do not pile up with the new
        // ones.
        suggestionsList.clear();

        request = new StringRequest(Request.Method.POST, URLs.FETCH_SUGGESTIONS, response -> {
            if (!isAdded()) return;
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);

                    SuggestionsModel model = new SuggestionsModel(object.getString("suggestion_name"), object.getString("suggestion_name_bn"),
                            object.getString("suggestion_tag"), object.getString("suggestion_tag_bn"));
                    suggestionsList.add(model);

                    // The adapter is rebuilt and attached on every pass of the loop; a threshold
                    // of 2 means the drop-down opens once two characters are typed.
                    sg_adapter = new SuggestionsAdapter(requireActivity(), suggestionsList);
                    auto_name.setThreshold(2);
                    auto_name.setAdapter(sg_adapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("type", "category");
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false); // Disable Caching of this request

        queue.add(request);

    }

    private void fetchList() {

        // The "isFetchingTBC" flag keeps a second fetch from starting while one is running
        if (sp_update.getBoolean("isFetchingTBC", true)) {
            // The flag is set to false before the request and set back to true in both the success
            // and error callbacks, so a failed fetch does not block later ones.
            ed_update.putBoolean("isFetchingTBC", false);
            ed_update.apply();

            progressBar.setVisibility(View.VISIBLE);


            request = new StringRequest(Request.Method.POST, URLs.FETCH_TBC, response -> {

                setModel(response);

                ed_update.putBoolean("isFetchingTBC", true);
                ed_update.apply();

            }, error -> {
                ed_update.putBoolean("isFetchingTBC", true);
                ed_update.apply();
                try {
                    progressBar.setVisibility(View.GONE);
                    if (isNetworkConnected()) {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("agent_id", agent_id);

                    return params;
                }
            };
            if (queue == null) queue = Volley.newRequestQueue(requireActivity());
            request.setShouldCache(false); // Disable Caching of this request

            queue.add(request);

        }
    }

    /**
     * Parses the server array into list, writes every parsed row to SQLite, then lets showData
     * reload from the database. Rows are inserted only after the whole array parses, so a JSON
     * error inserts nothing, though showData still runs to hide the progress bar.
     */
    private void setModel(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);


                // tbc_id fills both the local id and the online id slots, so downloaded rows never
                // carry the "0" online id that marks an unsynced entry.
                TBCModel model = new TBCModel(jsonObject.getString("tbc_id"), jsonObject.getString("tbc_id"), jsonObject.getString("tbc_name"),
                        jsonObject.getString("tbc_type"), jsonObject.getString("tbc_updated_at") );
                list.add(model);

            }


            for (int i = 0; i < list.size(); i++) {

                mySQLiteHelper.addTBCList(list.get(i));


            }

            showData();


        } catch (JSONException e) {
            e.printStackTrace();
            showData();
        }

    }

    /**
     * Hides the progress bar, reloads "category" rows and attaches a new adapter, which
     * showUpdatedData and addNew then reuse.
     */
    private void showData() {

        progressBar.setVisibility(View.GONE);
        list = mySQLiteHelper.fetchTbcList("category");
        adapter = new SingleItemAdapter(list, getActivity());
        recyclerview.setAdapter(adapter);
    }

    /**
     * This method reuses the adapter showData created, or calls showData while there is none.
     */
    public void showUpdatedData(){

        list.clear();
        list = mySQLiteHelper.fetchTbcList("category");
        if (adapter == null) showData(); else adapter.setData(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only if no newer fragment has replaced this one since.
        if (instance == this) instance = null;
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which the first test
        // treats as offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
