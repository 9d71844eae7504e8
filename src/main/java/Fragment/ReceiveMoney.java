/*
 * Fetches the fund transfers the current user has received from a server and lists them.
 * onCreateView reads user_id, sets up the list view and calls fetchList once. fetchList posts the
 * form parameters through a shared Volley queue, parses the JSON array into FundTransferModel
 * objects and attaches a FundTransferAdapter in "receiveMoney" mode. Failures show a toast chosen
 * by whether a network is connected, and onDestroy stops the queue.
 */
package Fragment;

import HelperClass.URLs;
import AdapterClass.FundTransferAdapter;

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

public class ReceiveMoney extends Fragment {

    private String user_id;
    private ProgressBar progressBar;
    private RecyclerView recyclerview;
    private FundTransferAdapter adapter;
    private List<FundTransferModel> list;
    private RequestQueue requestQueue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_receive_money, container, false);

        SharedPreferences sp= requireActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);

        // Defaults to "0" when no user is stored; the value is posted unchanged.
        user_id= sp.getString("user_id", "0");

        recyclerview=v.findViewById(R.id.recyclerview);
        progressBar=v.findViewById(R.id.progressBar);

        // Declares that adapter changes do not change the RecyclerView's own size.
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        // Created once; fetchList appends parsed rows to it without clearing.
        list= new ArrayList<>();

        fetchList();

        return v;
    }

    /**
     * The progress bar stays visible until either callback runs. All calls share one request
     * queue, stopped in onDestroy.
     */
    private void fetchList() {
        progressBar.setVisibility(View.VISIBLE);

        // creating our request queue once
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(requireActivity());

        String URL= URLs.FETCH_FUND_TRANSFER;

        StringRequest request = new StringRequest(Request.Method.POST, URL, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                // The response must be a JSON array whose objects have all ten keys. A missing key
                // throws, and the adapter is then never attached; an error message is shown.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    FundTransferModel model = new FundTransferModel(
                            jsonObject.getString("fund_id")
                            , jsonObject.getString("fund_sender_id")
                            , jsonObject.getString("fund_sender")
                            , jsonObject.getString("fund_sender_bn")
                            , jsonObject.getString("fund_receiver_id")
                            , jsonObject.getString("fund_receiver")
                            , jsonObject.getString("fund_receiver_bn")
                            , jsonObject.getString("fund_amount")
                            , jsonObject.getString("fund_send_time")
                            , jsonObject.getString("fund_receive_time"));

                    list.add(model);
                }
                // Built only after every object has parsed, so the list shows all rows or none; an
                // empty array attaches an empty adapter.
                adapter = new FundTransferAdapter(list, getActivity(), "receiveMoney");
                recyclerview.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                // The response may arrive after the fragment is detached; the toast is then
                // skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            // requireActivity throws IllegalStateException once the fragment is detached; the
            // catch below absorbs it, so no exception leaves the error callback.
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

            // Sent as the POST form body: agent_id is always "0", user_id is the stored id, and
            // type is "receive".
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("agent_id", "0");
                params.put("user_id", user_id);
                params.put("type", "receive");
                return params;
            }
        };
        // Keeps Volley from storing the response, so every fetch goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping halts dispatch of pending requests; resetting the field lets fetchList build a
        // new queue if it runs again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network; the result only chooses
     * which error text is shown.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
