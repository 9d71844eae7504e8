/*
 * Shows the fund transfer history, reading it from the local database and calling the server only
 * when the local copy is empty. fetchList posts the agent id to the fund transfer URL with Volley
 * and stores each returned row locally. It then reloads the list from the database with the same
 * user and type filter as the first read, so the screen shows database rows rather than the raw
 * response. showData hides the progress bar and sets a new adapter over the list field. The
 * request queue is created on the first fetch and stopped in onDestroy.
 */
package Fragment;

import AdapterClass.FundTransferHistoryAdapter;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.FundTransferModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransHistory extends Fragment {

    private String agent_id, user_id, user_type;
    private RecyclerView recyclerview;
    private ProgressBar progressBar;
    private List<FundTransferModel> list;
    private FundTransferHistoryAdapter adapter;
    private StringRequest request;
    private RequestQueue queue;
    private MySQLiteHelper mySQLiteHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mySQLiteHelper = new MySQLiteHelper(getActivity());
        View view = inflater.inflate(R.layout.fragment_fund_trans_history, container, false);
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        agent_id = sharedPreferences.getString("agent_id", "0");
        user_id = sharedPreferences.getString("user_id", "0");
        user_type = sharedPreferences.getString("user_type", "0");
        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        list = new ArrayList<>();

        // A non-empty local result is shown as it is and no server call is made; only an empty one
        // triggers fetchList.
        List<FundTransferModel> fundTransferModels = mySQLiteHelper.fetchFundHistoryList(user_id, user_type);
        if (fundTransferModels.size() > 0) {
            list = fundTransferModels;
            showData();
        } else {
            fetchList();
        }

        return view;
    }


    private void fetchList() {
        progressBar.setVisibility(View.VISIBLE);
        String url = URLs.FETCH_FUND_TRANSFER;
        // Volley delivers this callback on the main thread, so views are updated directly here.
        request = new StringRequest(Request.Method.POST, url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    FundTransferModel fundTransferModel = new FundTransferModel(object.getString("fund_id"),
                            object.getString("fund_sender_id"),
                            object.getString("fund_sender"),
                            object.getString("fund_sender_bn"),
                            object.getString("fund_receiver_id"),
                            object.getString("fund_receiver"),
                            object.getString("fund_receiver_bn"),
                            object.getString("fund_amount"),
                            object.getString("fund_send_time"),
                            object.getString("fund_receive_time"));
                    list.add(fundTransferModel);
                    // Deletes any stored row with the same fund_id before the rows are added again
                    // below, so repeated fetches do not duplicate entries.
                    mySQLiteHelper.deleteOfflineData("tbl_fund_transfer", "fund_id", object.getString("fund_id"));
                }
                // Writes every collected row. The list is then cleared and replaced by the
                // database read, which applies the user_id and user_type filter; the request
                // itself sends user_id "0".
                for (int i = 0; i < list.size(); i++){
                    mySQLiteHelper.addFundHistoryList(list.get(i));
                }
                list.clear();

                List<FundTransferModel> newList = mySQLiteHelper.fetchFundHistoryList(user_id, user_type);
                list = newList;
                showData();

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response shows an error only if the fragment is still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            // requireActivity throws when the fragment is detached, and this catch keeps that from
            // escaping the error callback.
            try {
                progressBar.setVisibility(View.GONE);
                if (isNetworkConnected()) {
                    Toast.makeText(requireActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mdata = new HashMap<>();
                mdata.put("user_id", "0");
                mdata.put("agent_id", agent_id);
                mdata.put("type", "history");
                return mdata;
            }
        };
        // One queue per fragment, built on first use and reused by later fetches.
        if (queue == null) {
            queue = Volley.newRequestQueue(requireActivity());
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    private void showData() {
        progressBar.setVisibility(View.GONE);
        // Builds a new adapter on each call over whatever list currently refers to.
        adapter = new FundTransferHistoryAdapter(list, getActivity());
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatch; resetting it to null lets a later fetchList build
        // a fresh one.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }


    /**
     * Unlike the check on the deposit screen, this one requires the network to be connected, not
     * merely connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
