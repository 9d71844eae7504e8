/*
 * Lists the product types stored in the local SQLite table through MySQLiteHelper, and lets the
 * user add and rename them. onCreateView reads user data from the "userInfo" and "settings"
 * preferences. If the local query with "All" returns rows, it builds the list from SQLite;
 * otherwise fetchList downloads rows, and setModel writes them to the database before showData
 * puts them on screen. openDialog handles adding and renaming: a new name goes into SQLite and is
 * then handed to dataSyncHelper.submitTBC, while a rename either runs locally or first goes
 * through the EDIT_TBC endpoint. Flags in the "updates" preferences coordinate fetches, and the
 * static instance lets other code call showUpdatedData after a sync.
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

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MngType extends Fragment {

    /**
     * Set on every onCreateView, so it points at the fragment whose view was built last. It is
     * null while no view exists.
     */
    public static MngType instance;
    /**
     * The add/edit dialog built last by openDialog; the save handler, onlineEdit, offlineEdit and
     * addNew all dismiss this one dialog.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    private RecyclerView recyclerview;
    private LinearLayout progressBar;
    private SingleItemAdapter adapter;
    /**
     * The text field of the dialog built last; every save path, and the getParams of onlineEdit,
     * read its trimmed text at the moment they run.
     */
    private MaterialAutoCompleteTextView auto_name;
    private TextInputLayout til_name;
    /**
     * Created lazily by whichever request runs first, then reused by all later requests of this
     * fragment.
     */
    private RequestQueue queue;
    /**
     * Overwritten by each request-building method; it only holds the request that was built most
     * recently.
     */
    private StringRequest request;
    /**
     * Preferences opened in onCreateView: "userInfo" for identity, "settings" for language, and
     * "updates" for the isFetchingTBC and isTBC flags.
     */
    private SharedPreferences sharedPreferences,sharedPreferences2,sp_update;
    private SharedPreferences.Editor ed_update;
    /**
     * Identity values read once per onCreateView, with defaults "0" or "Data not found" when
     * absent; they are sent as POST parameters.
     */
    private String agent_id,unique,user_id,user_name,user_name_bn,lang,title;
    private ProgressDialog progressDialog;
    /**
     * Rows of kind "type"; each reload replaces this reference with a fresh query result rather
     * than filling the old list.
     */
    private List<TBCModel> list;
    private List<SuggestionsModel> suggestionsList;
    private SuggestionsAdapter sg_adapter;
    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        instance = this;
        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        dataSyncHelper = new DataSyncHelper(requireActivity());
        View view = inflater.inflate(R.layout.fragment_mng_type, container, false);
        sharedPreferences = requireActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        sharedPreferences2 = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp_update = requireActivity().getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();
        lang = sharedPreferences2.getString("lang","bn");
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        user_id = sharedPreferences.getString("user_id","0");
        agent_id = sharedPreferences.getString("agent_id","0");
        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar=view.findViewById(R.id.progressBar);
        FloatingActionButton add_new=view.findViewById(R.id.add_new);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(),DividerItemDecoration.VERTICAL));
        list=new ArrayList<>();
        suggestionsList=new ArrayList<>();
        // The emptiness check uses the "All" query, but the displayed list uses "type". A server
        // fetch therefore runs only when the "All" query returns nothing.
        if(mySQLiteHelper.fetchTbcList("All").size()>0){
            list = mySQLiteHelper.fetchTbcList("type");
            showData();
        }else{
            fetchList();
        }
        // Built after the list is loaded but before any dialog can open, so onlineEdit always
        // finds it ready.
        progressDialog= new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // "Not_id" as the row id selects add mode in openDialog, and the empty old name cannot
        // match a non-blank entry.
        add_new.setOnClickListener(v -> openDialog("Not_id","Not_id",""));
        // Both sync calls run on every view creation, whether the list came from SQLite or from a
        // fetch.
        dataSyncHelper.updateTBC();
        dataSyncHelper.checkUpdates();
        return view;
    }

    /**
     * Returns null while no view of this fragment exists.
     */
    public static MngType getInstance(){
        return instance;
    }

    public void openDialog(String id,String tbc_id,String tbc_name){
        unique= String.valueOf(new Random().nextInt(1000000000));
        alert = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View view=getLayoutInflater().inflate(R.layout.dialog_single_item,null);
        TextView txt_save=view.findViewById(R.id.txt_save);
        til_name=view.findViewById(R.id.edt_single_item_name);
        auto_name= (MaterialAutoCompleteTextView) til_name.getEditText();
        // The clear button writes two spaces, which trim to empty, so pressing save right after it
        // only moves focus back to the field.
        view.findViewById(R.id.btn_clear).setOnClickListener(view1 -> auto_name.setText("  "));
        til_name.setHint(getString(R.string.product_type));
        if(id.equals("Not_id")){
            title=getString(R.string.add_new_type);
        }else{
            title=getString(R.string.edit_product_type);
            Objects.requireNonNull(auto_name).setText(tbc_name);
        }
        alert.setView(view);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(title);
        alertDialog.show();

        txt_save.setOnClickListener(view1 -> {
            // Checks run in order: blank input, then unchanged input, then the save itself. For
            // example, renaming "Box" to " Box " trims to "Box", matches the old name and only
            // shows the nothing-changed toast.
            if(Objects.requireNonNull(auto_name).getText().toString().trim().isEmpty()){
                til_name.requestFocus();
            }else if(tbc_name.equals(Objects.requireNonNull(auto_name).getText().toString().trim())){
                Toast.makeText(getActivity(), R.string.nothing_changed, Toast.LENGTH_SHORT).show();
            }else{
                if(id.equals("Not_id")){
                    addNew();
                }else{
                    // A tbc_id of "0" takes the local-only path; any other value is sent to the
                    // server first, and the local write follows on success.
                    if(tbc_id.equals("0")){
                        offlineEdit(id);
                    }else{
                        onlineEdit(id,tbc_id,tbc_name);
                    }
                }
            }
        });
        // Runs after the dialog is shown, so the suggestion adapter attaches to this dialog's
        // field when the response arrives.
        fetchAutoSuggestions();
    }

    private void onlineEdit(String id,String tbc_id,String tbc_name) {
        // Shown before the request is queued; both the success handler and the error handler
        // dismiss it.
        progressDialog.show();
        request=new StringRequest(Request.Method.POST, URLs.EDIT_TBC, response -> {
            // A screen rebuilt meanwhile (a rotation) leaves this fragment without its activity.
            if (!isAdded()) return;
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a "success" message closes the dialog and writes locally. Any other message
                // just hides the progress dialog, so the user can try again with the dialog still
                // open.
                if(jsonObject.getString("message").equals("success")){
                    alertDialog.dismiss();
                    offlineEdit(id);
                    Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();
                    // The "update" value from the response is stored under "tbc" only while the
                    // isTBC flag is false; a missing flag counts as true and skips this.
                    if(!sp_update.getBoolean("isTBC",true)) {
                        mySQLiteHelper.updateSingleColumn("tbc",jsonObject.getString("update"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // The try block catches the exception thrown when the fragment is no longer attached,
            // since requireActivity in isNetworkConnected throws when the fragment is detached.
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
        }){@Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("agent_id",agent_id);
            params.put("user_id",user_id);
            params.put("user_name",user_name);
            params.put("user_name_bn",user_name_bn);
            params.put("tbc_id", tbc_id);
            // The new name is read from the field when Volley builds the body; tbc_name_old
            // carries the name the dialog opened with.
            params.put("tbc_name", auto_name.getText().toString().trim());
            params.put("tbc_name_old", tbc_name);
            params.put("tbc_type", "type");
            return params;
        }};
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false);
        queue.add(request);
    }

    private void offlineEdit(String id){
        // The row is matched by the local id, not tbc_id, and gets the trimmed name plus a
        // timestamp from MainHelper.get_now.
        mySQLiteHelper.updateTBC(id,
                auto_name.getText().toString().trim(),
                MainHelper.get_now(requireActivity(),"created_at"));
        Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();
        // Empties the old list object before the reference is replaced by a fresh query, and the
        // adapter then receives the new list.
        list.clear();
        list=mySQLiteHelper.fetchTbcList("type");
        adapter.setData(list);
        alertDialog.dismiss();
    }

    private void addNew(){
        mySQLiteHelper.addTBC(auto_name.getText().toString().trim(),"type",MainHelper.get_now(requireActivity(),"created_at"));
        Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();
        list.clear();
        list=mySQLiteHelper.fetchTbcList("type");
        // The adapter is still null when the first fetch has not shown data yet; showData then
        // builds it.
        if (adapter == null) showData(); else adapter.setData(list);
        alertDialog.dismiss();
        // Called after the row is stored locally, so the sync helper runs with the new entry
        // already in SQLite.
        dataSyncHelper.submitTBC();
    }



    private void fetchAutoSuggestions() {
        // Emptied on every dialog opening, so suggestions from an earlier dialog are not appended
        // twice.
        suggestionsList.clear();
        request=new StringRequest(Request.Method.POST, URLs.FETCH_SUGGESTIONS, response -> {
            if (!isAdded()) return;
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    String suggestion_name = jsonobject.getString("suggestion_name");
                    String suggestion_name_bn = jsonobject.getString("suggestion_name_bn");
                    String suggestion_tag = jsonobject.getString("suggestion_tag");
                    String suggestion_tag_bn = jsonobject.getString("suggestion_tag_bn");
                    SuggestionsModel suggestionsModel = new SuggestionsModel(suggestion_name, suggestion_name_bn, suggestion_tag,suggestion_tag_bn);
                    suggestionsList.add(suggestionsModel);
                    // The adapter is rebuilt after each parsed row, so the last build covers all
                    // rows. An empty array attaches no adapter at all.
                    sg_adapter = new SuggestionsAdapter(requireActivity(),suggestionsList);
                    // Suggestions appear once two characters are typed.
                    auto_name.setThreshold(2);
                    auto_name.setAdapter(sg_adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id",agent_id);
                params.put("type", "type");
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false);
        queue.add(request);
    }

    private void fetchList(){
        // The "isFetchingTBC" flag keeps a second fetch from starting while one is running
        if(sp_update.getBoolean("isFetchingTBC",true)){
            ed_update.putBoolean("isFetchingTBC",false);
            ed_update.apply();
            progressBar.setVisibility(View.VISIBLE);
            request=new StringRequest(Request.Method.POST, URLs.FETCH_TBC, response -> {
                setModel(response);
                ed_update.putBoolean("isFetchingTBC",true);
                ed_update.apply();
            }, error -> {
                ed_update.putBoolean("isFetchingTBC",true);
                ed_update.apply();
                try {
                    progressBar.setVisibility(View.GONE);
                    if (isNetworkConnected()){
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }){@Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id",agent_id);
                return params;
            }};
            if (queue == null) queue = Volley.newRequestQueue(requireActivity());
            request.setShouldCache(false);
            queue.add(request);
        }
    }
    /**
     * Appends the server rows to the list, inserts every list entry into SQLite, then reloads from
     * the database. A JSONException stops the loop and skips the insert; showData still runs.
     */
    private void setModel(String st_json) {
        try {
            JSONArray jsonArray = new JSONArray(st_json);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                String tbc_id = jsonobject.getString("tbc_id");
                // Both tbc_voice and tbc_id are read from the "tbc_id" key.
                String tbc_voice = jsonobject.getString("tbc_id");
                String tbc_name = jsonobject.getString("tbc_name");
                String tbc_type = jsonobject.getString("tbc_type");
                String tbc_updated_at = jsonobject.getString("tbc_updated_at");
                TBCModel tbcModel = new TBCModel(tbc_voice, tbc_id, tbc_name, tbc_type,tbc_updated_at);
                list.add(tbcModel);
            }for(int k = 0; k < list.size(); k++){
                mySQLiteHelper.addTBCList(list.get(k));
            }
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
            showData();
        }
    }

    private void showData(){
        progressBar.setVisibility(View.GONE);
        // Replaces the list with a fresh SQLite query, so the screen shows stored rows rather than
        // the parsed objects.
        list = mySQLiteHelper.fetchTbcList("type");
        // A new adapter is built on every call, which drops any adapter set earlier.
        adapter=new SingleItemAdapter(list,getActivity());
        recyclerview.setAdapter(adapter);
    }

    /**
     * Reuses the adapter set by showData, or calls showData when there is none yet.
     */
    public void showUpdatedData(){
        list.clear();
        list = mySQLiteHelper.fetchTbcList("type");
        if (adapter == null) showData(); else adapter.setData(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instance is cleared only if it still points here, so tearing down an older view
        // cannot erase the reference to a newer fragment.
        if (instance == this) instance = null;
    }

    /**
     * Connected means an active network exists and reports itself connected. requireActivity
     * throws when the fragment is detached, which is why the callers wrap this check in try.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
