/*
 * Shows the brand entries kept in the local SQLite table in a list and lets the user add or rename
 * one through a dialog, syncing with the server over Volley. On start, onCreateView fills the list
 * from SQLite, or fetches it from the server; setModel stores that response locally, and showData
 * then reloads the list from SQLite. Adding writes the row locally and then hands it to
 * DataSyncHelper.submitTBC. Renaming a row with server id "0" changes only the local row; any
 * other row is posted to the server first and changed locally on success. The list, adapter,
 * dialog and input field are fields shared by the dialog, the Volley callbacks and the static
 * instance, through which other code can call showUpdatedData while the view exists.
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

public class MngBrand extends Fragment{

    //CREATE CLASS OBJECT
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Receives the sync calls: updateTBC and checkUpdates when the view is built, and submitTBC
     * after a local add.
     */
    private DataSyncHelper dataSyncHelper;

    //DECLARE VARIABLES
    private RecyclerView recyclerview;
    private LinearLayout progressBar;
    /**
     * Built by showData; later refreshes pass the new list to setData on the same adapter.
     */
    private SingleItemAdapter adapter;
    /**
     * Replaced whole by each fetchTbcList("brand") call rather than edited in place, so the
     * adapter must be handed the new reference each time.
     */
    private List<TBCModel> list;
    private SuggestionsAdapter sg_adapter;

    /**
     * Overwritten by each request method; the queue is created on the first request and reused by
     * all later ones.
     */
    private StringRequest request;
    private RequestQueue queue;
    private ProgressDialog progressDialog;

    /**
     * userInfo holds the identity sent with every request, settings holds the language, and
     * updates holds the sync flags written through ed_update.
     */
    private SharedPreferences sharedPreferences, sharedPreferences2, sp_update;
    private SharedPreferences.Editor ed_update;

    private String lang, user_name, user_name_bn, user_id, agent_id;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * unique gets a fresh random value below 1,000,000,000 each time the dialog opens; title
     * depends on add or edit mode.
     */
    private String unique, title;

    /**
     * Replaced on each openDialog; the save handler and the request bodies read auto_name when
     * they run, so they see the most recently opened dialog.
     */
    private TextInputLayout til_name;
    private MaterialAutoCompleteTextView auto_name;
    private List<SuggestionsModel> suggestionsList;


    public MngBrand() {
        // Required empty public constructor
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this
     * fragment's view exists.
     */
    public static MngBrand instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //INITIALIZE INSTANCE
        instance = this;

        //INITIALIZE VARIABLES
        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        dataSyncHelper = new DataSyncHelper(requireActivity());

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_mng_brand, container, false);

        sharedPreferences = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sharedPreferences2 = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp_update = requireActivity().getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();

        // Missing values fall back to "bn" for the language and "0" for both ids, and those
        // fallbacks are what the requests then send.
        lang = sharedPreferences2.getString("lang", "bn");
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        user_id = sharedPreferences.getString("user_id", "0");
        agent_id = sharedPreferences.getString("agent_id", "0");

        //RECYCLER VIEW
        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        FloatingActionButton floatingButton = view.findViewById(R.id.add_new);


        // Lets RecyclerView skip re-measuring itself when the adapter contents change.
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();
        suggestionsList = new ArrayList<>();

        // Any stored row of any type counts as an existing local copy, and then only the brand
        // rows are read and shown; an empty table triggers the server fetch.
        if (mySQLiteHelper.fetchTbcList("All").size() > 0){

            //GOT DATA, FETCH DATA FROM SQLITE
            list = mySQLiteHelper.fetchTbcList("brand");
            showData();

        }else{

            //NO DATA FOUND IN SQLITE, FETCH IT FROM ONLINE
            fetchList();

        }

        //PROGRESS BAR
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot leave while an online edit is in flight; only
        // onlineEdit shows it.
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);


        //SHOW DIALOG FOR ADD NEW
        floatingButton.setOnClickListener(v -> openDialog("Not_id", "Not_id", ""));

        //CHECK IF ANY DATA NEED TO BE UPDATED OR NOT
        dataSyncHelper.updateTBC();

        //CHECK FOR UPDATE
        dataSyncHelper.checkUpdates();

        return view;
    }

    /**
     * This returns the fragment whose view currently exists, and null otherwise.
     */
    public static MngBrand getInstance() {
        return instance;
    }

    /**
     * index is the local row key or "Not_id"; id is the server id, where "0" means the row has not
     * reached the server yet; old_name is the current name used for the unchanged check.
     */
    public void openDialog(String index, String id, String old_name) {


        unique = String.valueOf(new Random().nextInt(1000000000));

        alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_single_item, null);

        TextView save_btn = view.findViewById(R.id.txt_save);
        Button btn_clear = view.findViewById(R.id.btn_clear);
        til_name=view.findViewById(R.id.edt_single_item_name);
        // The layout must hold a MaterialAutoCompleteTextView inside this TextInputLayout, or the
        // cast fails.
        auto_name=(MaterialAutoCompleteTextView) til_name.getEditText();

        btn_clear.setOnClickListener(v -> {
            auto_name.setText("  ");
        });

        til_name.setHint(getString(R.string.brand));

        if (index.equals("Not_id")){

            title = getString(R.string.add_new_brand);

        }else{

            //FOR EDIT OPERATION
            title = getString(R.string.edit_brand);

            //INITIALIZE OLD DATA
            Objects.requireNonNull(auto_name).setText(old_name);

        }

        alert.setView(view);
        alertDialog = alert.create();
        // Only the save path dismisses the dialog, so a touch outside cannot drop typed text.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(title);
        alertDialog.show();


        //FOR SAVING NEW TBC DATA
        save_btn.setOnClickListener(v -> {

            // Checks run in order: blank, then unchanged, then save. For example, with old name
            // "Blue" and typed " Blue ", the trimmed text equals the old name, so only the toast
            // appears and the dialog stays open.
            if (Objects.requireNonNull(auto_name).getText().toString().trim().isEmpty()) {

                til_name.requestFocus();

            } else if (old_name.equals(Objects.requireNonNull(auto_name).getText().toString().trim())){

                //IF NEW VALUE AND OLD VALUE IS SAME
                Toast.makeText(getActivity(), R.string.nothing_changed, Toast.LENGTH_SHORT).show();

            } else {

                if (index.equals("Not_id")){

                    //ADD NEW QUERY
                    addNew();

                }else {

                    //HERE IS THE EDIT QUERY
                    if (id.equals("0")){

                        //IF ONLINE ID IS 0, FIRST OFF ALL, UPDATE OFFLINE DATABASE
                        offlineEdit(index);

                    }else{

                        //iF ONLINE ID IS NOT 0, PERFORM ONLINE EDIT OPERATION
                        onlineEdit(index, id, old_name);

                    }

                }

            }

        });

        // Requested after the dialog is shown; the adapter attaches to auto_name whenever the
        // response arrives.
        fetchAutoSuggestions();

    }

    //CODE FOR ONLINE EDIT
    private void onlineEdit(final String index, final String id, final String old_name){

        progressDialog.show();

        request = new StringRequest(Request.Method.POST, URLs.EDIT_TBC, response -> {
            // A screen rebuilt meanwhile (a rotation) leaves this fragment without its activity.
            if (!isAdded()) return;
            try {

                JSONObject jsonObject = new JSONObject(response);
                progressDialog.dismiss();

                // Any message other than "success" only dismisses the progress dialog, leaving the
                // edit dialog open with the typed text.
                if (jsonObject.getString("message").equals("success")){

                    alertDialog.dismiss();
                    offlineEdit(index);
                    Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

                    // The stored "update" value is saved to the tbc column only when the isTBC
                    // flag is present and false; a missing flag defaults to true and skips it.
                    if (!sp_update.getBoolean("isTBC", true)){

                        mySQLiteHelper.updateSingleColumn("tbc", jsonObject.getString("update"));

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }, error -> {
            // isNetworkConnected calls requireActivity, which throws once the fragment is
            // detached; the catch absorbs that.
            try {

                progressDialog.dismiss();

                if (isNetworkConnected()){

                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();

                }else{

                    Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id",agent_id);
                params.put("user_id",user_id);
                params.put("user_name",user_name);
                params.put("user_name_bn",user_name_bn);
                params.put("tbc_id",id);
                // Read when Volley builds the body, from whatever auto_name holds at that moment.
                params.put("tbc_name", auto_name.getText().toString().trim());
                params.put("tbc_name_old",old_name);
                params.put("tbc_type", "brand");
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        // Caching is turned off so a repeated POST always reaches the server instead of returning
        // a stored reply.
        request.setShouldCache(false);
        queue.add(request);

    }

    //CODE FOR EDIT OPERATION
    private void offlineEdit(String index){

        // Stamped with the current time from MainHelper.get_now, then the whole brand list is
        // reloaded to show the new name.
        mySQLiteHelper.updateTBC(index, auto_name.getText().toString().trim(), MainHelper.get_now(requireActivity(), "created_at"));
        Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

        //NOW DISPLAY UPDATED DATA
        list.clear();
        list = mySQLiteHelper.fetchTbcList("brand");
        adapter.setData(list);
        alertDialog.dismiss();

    }

    //CODE FOR ADD NEW TBC
    private void addNew(){

        // The new row is saved locally first and shown at once; submitTBC afterwards sends it to
        // the server.
        mySQLiteHelper.addTBC( auto_name.getText().toString().trim(), "brand", MainHelper.get_now(requireActivity(), "created_at"));
        Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

        //NOW DISPLAY UPDATED DATA
        list.clear();
        list = mySQLiteHelper.fetchTbcList("brand");
        // The adapter is still null when the list has not been shown yet, for example while the
        // first server fetch is pending.
        if (adapter == null) showData(); else adapter.setData(list);
        alertDialog.dismiss();


        //NOW SUBMIT THE DATA
        dataSyncHelper.submitTBC();

    }

    //CODE FOR SUGGESTIONS
    private void fetchAutoSuggestions() {

        // Cleared before each request so reopening the dialog does not append duplicates.
        suggestionsList.clear();

        request = new StringRequest(Request.Method.POST, URLs.FETCH_SUGGESTIONS, response -> {
            if (!isAdded()) return;

            try {
                JSONArray array = new JSONArray(response);

                // The adapter is rebuilt and reattached for each parsed entry, so after the loop
                // it covers the full list; an empty array attaches none.
                for (int j = 0; j < array.length(); j++) {

                    JSONObject object = array.getJSONObject(j);

                    SuggestionsModel model = new SuggestionsModel(
                            object.getString("suggestion_name")
                            , object.getString("suggestion_name_bn")
                            , object.getString("suggestion_tag")
                            , object.getString("suggestion_tag_bn")
                    );

                    suggestionsList.add(model);

                    //NOW SETUP ADAPTER
                    sg_adapter = new SuggestionsAdapter(requireActivity(), suggestionsList);
                    //ASSIGN THRESHOLD
                    auto_name.setThreshold(2);
                    //ASSIGN ADAPTER TO AUTO_NAME
                    auto_name.setAdapter(sg_adapter);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> error.printStackTrace()){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("agent_id", agent_id);
                data.put("type", "brand");
                return data;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * Parses the server array into list, stores each entry in SQLite, then lets showData reload
     * from SQLite. A parse error partway through skips the storing loop, so none of that response
     * is saved, but showData still hides the progress bar and shows what is stored.
     */
    private void setModel(String response) {

        try {
            JSONArray array = new JSONArray(response);
            for (int j = 0; j < array.length(); j++) {

                JSONObject object = array.getJSONObject(j);

                TBCModel model = new TBCModel(
                        object.getString("tbc_id")
                        , object.getString("tbc_id")
                        , object.getString("tbc_name")
                        , object.getString("tbc_type")
                        , object.getString("tbc_updated_at")
                );

                list.add(model);

            }

            // Stores every entry list holds at this point, including any that were there before
            // this response.
            for (int i=0;i<list.size();i++){

                mySQLiteHelper.addTBCList(list.get(i));

            }

            showData();

        } catch (JSONException e) {
            e.printStackTrace();
            showData();
        }
    }

    /**
     * This builds a new adapter each time. Later refreshes reuse it through setData, or call this
     * when no adapter exists yet.
     */
    private void showData() {

        // Reloads from SQLite instead of using list as it stands, so the screen always matches the
        // local table.
        progressBar.setVisibility(View.GONE);

        //FETCH DATA FROM SQLITE
        list = mySQLiteHelper.fetchTbcList("brand");

        adapter = new SingleItemAdapter(list, getActivity());
        recyclerview.setAdapter(adapter);

    }

    /**
     * Public so other code can refresh the screen through getInstance after a sync changes the
     * table.
     */
    public void showUpdatedData(){

        //NOW DISPLAY UPDATED DATA
        list.clear();
        list = mySQLiteHelper.fetchTbcList("brand");
        if (adapter == null) showData(); else adapter.setData(list);

    }

    /**
     * The isFetchingTBC flag in the updates preferences acts as a lock. It defaults to true
     * (free), is set false before the request and back to true on success or error, so a call made
     * while a fetch is pending does nothing.
     */
    public void fetchList() {

        //INITIALIZE UPDATE
        if (sp_update.getBoolean("isFetchingTBC", true)) {

            ed_update.putBoolean("isFetchingTBC", false);
            ed_update.apply();

            progressBar.setVisibility(View.VISIBLE);

            request = new StringRequest(Request.Method.POST, URLs.FETCH_TBC, response -> {

                // Unlike the other responses, this one does not check isAdded before updating the
                // views.
                setModel(response);

                ed_update.putBoolean("isFetchingTBC", true);
                ed_update.apply();

            }, error -> {

                ed_update.putBoolean("isFetchingTBC", true);
                ed_update.apply();

                try {

                    // Hides the progress bar so the screen is not left spinning after a failure.
                    progressBar.setVisibility(View.GONE);

                    if (isNetworkConnected()){

                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();

                    }else{

                        Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> data = new HashMap<>();
                    // Only the agent id is sent; the server response carries the type of each row.
                    data.put("agent_id", agent_id);
                    return data;
                }
            };
            if (queue == null) queue = Volley.newRequestQueue(requireActivity());
            request.setShouldCache(false);
            queue.add(request);

        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only if it still points here, so a newer fragment's view is not cleared by an
        // older one being destroyed.
        if (instance == this) instance = null;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected only when an active network exists and reports itself connected; with no
        // active network the result is false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


}
