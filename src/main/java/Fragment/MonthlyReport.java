/*
 * Downloads report rows from the FETCH_REPORT endpoint for the stored agent and shows them in a
 * horizontal list that snaps to one item and starts at the last item. onCreateView sets up the
 * list and calls fetchList once. The fetchList response handler parses each JSON object into a
 * ReportModel by reading every field by name, then attaches a ReportAdapter. The request queue is
 * created for each view and stopped in onDestroyView.
 */
package Fragment;

import HelperClass.URLs;
import AdapterClass.ReportAdapter;

import ModelClass.ReportModel;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class MonthlyReport extends Fragment {

    /**
     * Horizontal list whose adapter is set only after a full, error-free parse of the response.
     */
    private RecyclerView recyclerview;
    private LinearLayout progressBar;
    private String agent_id;
    /**
     * Created empty in each onCreateView and filled by a single fetch, so rows from an earlier
     * view are not carried over.
     */
    private List<ReportModel> list;
    /**
     * Created lazily in fetchList; onDestroyView stops it and sets it to null, so the next view
     * gets a new queue.
     */
    private RequestQueue queue;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_report, container, false);
        // The agent id defaults to "0" when none is stored, and is sent as is.
        agent_id = requireActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE).getString("agent_id","0");
        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar=view.findViewById(R.id.progressBar);
        recyclerview.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);
        // Stacking from the end makes the first layout show the last items of the list, so the
        // view opens at the right-hand end.
        layoutManager.setStackFromEnd(true);
        recyclerview.setLayoutManager(layoutManager);
        layoutManager.setStackFromEnd(true);
        // After a fling, the snap helper settles the nearest item into place, so the list moves
        // one report at a time.
        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(recyclerview);
        list=new ArrayList<>();
        // The single fetch for this view; the fragment has no refresh path besides recreating the
        // view.
        fetchList();
        return view;
    }

    private void fetchList(){
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request=new StringRequest(Request.Method.POST, URLs.FETCH_REPORT, response -> {
            // The progress bar is hidden before parsing, so it disappears even when parsing fails.
            progressBar.setVisibility(View.GONE);
            try {
                // The response must be a JSON array; a plain object or an error page throws
                // JSONException and ends in the error toast.
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    ReportModel reportModel;
                    // Every key is read with getString, which throws on any missing key. One
                    // incomplete row stops the loop, and no adapter is set, even for rows parsed
                    // before it.
                    reportModel = new ReportModel(
                            jsonobject.getString("report_type"),
                            jsonobject.getString("report_date"),
                            jsonobject.getString("report_sales"),
                            jsonobject.getString("report_sales_vat"),
                            jsonobject.getString("report_sales_discount"),
                            jsonobject.getString("report_sales_transport"),
                            jsonobject.getString("report_sales_labour"),
                            jsonobject.getString("report_sales_paid_amount"),
                            jsonobject.getString("report_sales_margin"),
                            jsonobject.getString("report_sales_return"),
                            jsonobject.getString("report_sales_return_vat"),
                            jsonobject.getString("report_sales_return_discount"),
                            jsonobject.getString("report_sales_return_transport"),
                            jsonobject.getString("report_sales_return_labour"),
                            jsonobject.getString("report_sales_return_paid_amount"),
                            jsonobject.getString("report_sales_return_margin"),
                            jsonobject.getString("report_purchase"),
                            jsonobject.getString("report_purchase_bonus"),
                            jsonobject.getString("report_purchase_discount"),
                            jsonobject.getString("report_purchase_paid_amount"),
                            jsonobject.getString("report_purchase_return"),
                            jsonobject.getString("report_purchase_return_bonus"),
                            jsonobject.getString("report_purchase_return_discount"),
                            jsonobject.getString("report_purchase_return_paid_amount"),
                            jsonobject.getString("report_reject"),
                            jsonobject.getString("report_cr_payment"),
                            jsonobject.getString("report_sr_payment"),
                            jsonobject.getString("report_lr_payment"),
                            jsonobject.getString("report_er_payment"),
                            jsonobject.getString("report_cp_payment"),
                            jsonobject.getString("report_sp_payment"),
                            jsonobject.getString("report_lp_payment"),
                            jsonobject.getString("report_ep_payment"),
                            jsonobject.getString("report_cr_interest"),
                            jsonobject.getString("report_sr_interest"),
                            jsonobject.getString("report_lr_interest"),
                            jsonobject.getString("report_er_interest"),
                            jsonobject.getString("report_cp_interest"),
                            jsonobject.getString("report_sp_interest"),
                            jsonobject.getString("report_lp_interest"),
                            jsonobject.getString("report_ep_interest"),
                            jsonobject.getString("report_exp_breakfast"),
                            jsonobject.getString("report_exp_travel"),
                            jsonobject.getString("report_exp_transport"),
                            jsonobject.getString("report_exp_labour_bill"),
                            jsonobject.getString("report_exp_donation"),
                            jsonobject.getString("report_exp_stationery"),
                            jsonobject.getString("report_exp_electricity_bill"),
                            jsonobject.getString("report_exp_store_rent"),
                            jsonobject.getString("report_exp_others"),
                            jsonobject.getString("report_salary"),
                            jsonobject.getString("report_stock_tp"),
                            jsonobject.getString("report_stock_mrp"),
                            jsonobject.getString("report_c_debts"),
                            jsonobject.getString("report_s_debts"),
                            jsonobject.getString("report_l_debts"),
                            jsonobject.getString("report_e_debts"),
                            jsonobject.getString("report_c_owed"),
                            jsonobject.getString("report_s_owed"),
                            jsonobject.getString("report_l_owed"),
                            jsonobject.getString("report_e_owed"),
                            jsonobject.getString("report_user_balance"),
                            jsonobject.getString("report_bank_balance"),
                            jsonobject.getString("report_others_balance")
                    );
                    // Rows are added in response order, so with end stacking the last element of
                    // the response is the one visible first.
                    list.add(reportModel);
                }
                // Built after the loop. An empty array gives an adapter with no items, and no
                // toast is shown.
                ReportAdapter adapter = new ReportAdapter(list, getActivity());
                recyclerview.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                // The activity check keeps the toast from running after the fragment has been
                // detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }

        }, error -> {
            // The try block catches the exception that requireActivity in isNetworkConnected
            // throws when the fragment is detached by the time the error arrives.
            try {
                progressBar.setVisibility(View.GONE);
                // A connected device gets the general error message; no active network gets the
                // longer no-connection message.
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
            // The type is always "1" here; the parsed rows still carry their own report_type.
            params.put("type", "1");
            return params;
        }};

        // One request queue per view, stopped in onDestroyView.
        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        // Caching is off, so each view creation gets fresh figures instead of a stored earlier
        // response.
        request.setShouldCache(false);
        queue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping halts the queue's dispatchers, and clearing the field makes the next fetchList
        // create a new queue.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }

    /**
     * Reports connected only when an active network exists and says it is connected; it throws if
     * the fragment has no activity.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
