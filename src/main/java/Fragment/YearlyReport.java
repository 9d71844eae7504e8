/*
 * Loads report rows for the stored agent from the server and shows them in a horizontal, snapping
 * list that opens at its end. onCreateView reads agent_id from the "userInfo" preferences, sets up
 * the RecyclerView and calls fetchList, which posts agent_id with type "2" and turns each JSON
 * object in the reply into a ReportModel. The Volley queue is created on the first request and
 * stopped in onDestroyView. Both the reply and the error callback hide the loading layout, and
 * failures are reported by toast.
 */
package Fragment;

import HelperClass.URLs;
import AdapterClass.ReportAdapter;

import ModelClass.ReportModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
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

public class YearlyReport extends Fragment
{
    /**
     * Set up in onCreateView before fetchList runs, since the response callback gives it its
     * adapter.
     */
    private RecyclerView recyclerview;
    /**
     * Read from preferences, "0" when missing, and posted with the report request.
     */
    private String agent_id;
    private List<ReportModel> list;
    /**
     * A LinearLayout, not a ProgressBar, used as the loading indicator while the request runs.
     */
    private LinearLayout progressBar;
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_yearly_report, container, false);

        SharedPreferences userInfo = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        agent_id = userInfo.getString("agent_id", "0");

        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerview.setHasFixedSize(true);
        // Horizontal with stackFromEnd, so the list opens showing its last items rather than its
        // first.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setStackFromEnd(true);
        recyclerview.setLayoutManager(layoutManager);
        layoutManager.setStackFromEnd(true);

        // Snaps scrolling so the item nearest the centre settles in the middle after a fling.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerview);

        // Starts empty and is filled only by fetchList's response.
        list = new ArrayList<>();

        fetchList();

        return view;
    }

    private void fetchList()
    {
        // Stays visible until the response or error callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, URLs.FETCH_REPORT, response -> {
            progressBar.setVisibility(View.GONE);
            try
            {
                // The reply must be a bare JSON array; an object missing any key read below throws
                // JSONException, sending the load to the catch with the rows added so far never
                // given to an adapter.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Every value is read as a string and passed by position, so this key order
                    // has to follow the order of ReportModel's constructor parameters.
                    ReportModel model = new ReportModel(object.getString("report_type"),object.getString("report_date"),
                            object.getString("report_sales"),object.getString("report_sales_vat"),
                            object.getString("report_sales_discount"),object.getString("report_sales_transport"),
                            object.getString("report_sales_labour"),object.getString("report_sales_paid_amount"),
                            object.getString("report_sales_margin"),object.getString("report_sales_return"),
                            object.getString("report_sales_return_vat"),object.getString("report_sales_return_discount"),
                            object.getString("report_sales_return_transport"),object.getString("report_sales_return_labour"),
                            object.getString("report_sales_return_paid_amount"),object.getString("report_sales_return_margin"),
                            object.getString("report_purchase"),object.getString("report_purchase_bonus"),
                            object.getString("report_purchase_discount"),object.getString("report_purchase_paid_amount"),
                            object.getString("report_purchase_return"),object.getString("report_purchase_return_bonus"),
                            object.getString("report_purchase_return_discount"),object.getString("report_purchase_return_paid_amount"),
                            object.getString("report_reject"),object.getString("report_cr_payment"),object.getString("report_sr_payment"),
                            object.getString("report_lr_payment"),object.getString("report_er_payment"),object.getString("report_cp_payment"),
                            object.getString("report_sp_payment"),object.getString("report_lp_payment"),object.getString("report_ep_payment"),
                            object.getString("report_cr_interest"),object.getString("report_sr_interest"),object.getString("report_lr_interest"),
                            object.getString("report_er_interest"),object.getString("report_cp_interest"),object.getString("report_sp_interest"),
                            object.getString("report_lp_interest"),object.getString("report_ep_interest"),object.getString("report_exp_breakfast"),
                            object.getString("report_exp_travel"),object.getString("report_exp_transport"),object.getString("report_exp_labour_bill"),
                            object.getString("report_exp_donation"),object.getString("report_exp_stationery"),object.getString("report_exp_electricity_bill"),
                            object.getString("report_exp_store_rent"),object.getString("report_exp_others"),object.getString("report_salary"),
                            object.getString("report_stock_tp"),object.getString("report_stock_mrp"),object.getString("report_c_debts"),
                            object.getString("report_s_debts"),object.getString("report_l_debts"),object.getString("report_e_debts"),
                            object.getString("report_c_owed"),object.getString("report_s_owed"),object.getString("report_l_owed"),
                            object.getString("report_e_owed"),object.getString("report_user_balance"),
                            object.getString("report_bank_balance"),object.getString("report_others_balance"));

                    list.add(model);
                }

                // The adapter is set once, only after every row has parsed.
                recyclerview.setAdapter(new ReportAdapter(list, getActivity()));

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Guarded because the reply can arrive after the fragment has been detached, when
                // there is no activity to show a toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            // isNetworkConnected calls requireActivity, which throws when the fragment is
            // detached; the catch keeps that from escaping the error callback.
            try
            {
                progressBar.setVisibility(View.GONE);
                if (isNetworkConnected()) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The body carries only the stored agent_id and the fixed type "2".
                Map<String, String> params = new HashMap<String, String>();
                params.put("agent_id",agent_id);
                params.put("type","2");

                return params;
            }
        };

        // Created lazily, so a request after onDestroyView has cleared the field gets a new queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(requireActivity());
        }
        request.setShouldCache(false); // disable caches
        queue.add(request);
    }

    /**
     * Stops the queue when the view is destroyed and clears the field, so the next onCreateView's
     * fetchList builds a fresh one.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }

    /**
     * True only when an active network exists and is connected; decides between the error and
     * no-connection toasts.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected();
    }
}
