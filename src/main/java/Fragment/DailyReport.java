/*
 * Loads report rows for the stored agent from the server on every view creation and shows them in
 * a horizontal, snapping list that starts at its end. The POST sends agent_id and a type of "0".
 * Each element of the returned JSON array becomes one ReportModel built from 64 string fields and
 * is appended to list, which is then handed to a new ReportAdapter. Network and parse failures
 * hide the spinner and show a toast. The request queue is static and built from the application
 * context, so it outlives any single fragment.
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

/**
 * Holds the view references and rows for one view lifetime; only the queue is shared across
 * instances.
 */
public class DailyReport extends Fragment {

    private RecyclerView recyclerview;
    private List<ReportModel> list;
    private String agent_id;
    private LinearLayout progressBar;
    /**
     * Static, so one queue serves every DailyReport and survives view destruction; nothing in this
     * class stops it.
     */
    private static RequestQueue reportQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_report, container, false);

        // shared preferences
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Defaults to "0" when no agent is stored, and that value is sent as it is.
        agent_id = sharedPreferences.getString("agent_id", "0");

        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerview.setHasFixedSize(true);
        // Horizontal with stackFromEnd, so the list opens scrolled to its last item; the second
        // setStackFromEnd call sets the same value again.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager.setStackFromEnd(true);
        recyclerview.setLayoutManager(mLayoutManager);
        mLayoutManager.setStackFromEnd(true);
        // The snap helper settles each fling with one item centred.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerview);

        // Starts empty on each view creation, and fetchList only appends, so rows from an earlier
        // view never carry over.
        list = new ArrayList<>();

        // The fetch runs on every view creation; this screen keeps no local copy of the reports.
        fetchList();

        return view;
    }

    /**
     * Shows the spinner, posts the report request and fills list from the reply. Both callbacks
     * hide the spinner before doing anything else.
     */
    private void fetchList(){

        progressBar.setVisibility(View.VISIBLE);

        StringRequest report = new StringRequest(Request.Method.POST,
                URLs.FETCH_REPORT,
                response -> {

                    // Hidden before parsing, so a parse failure does not leave the spinner
                    // running.
                    progressBar.setVisibility(View.GONE);

                    try {
                        // The reply must be a top-level JSON array; an object or plain text throws
                        // and ends in the error toast below.
                        JSONArray array = new JSONArray(response);

                        for (int i = 0; i < array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            // Every key is read with getString, which throws when a key is absent,
                            // so one missing field in any row stops the whole parse. Numeric
                            // values are also kept as strings.
                            ReportModel reportModel = new ReportModel(object.getString("report_type"),
                                    object.getString("report_date"),
                                    object.getString("report_sales"),
                                    object.getString("report_sales_vat"),
                                    object.getString("report_sales_discount"),
                                    object.getString("report_sales_transport"),
                                    object.getString("report_sales_labour"),
                                    object.getString("report_sales_paid_amount"),
                                    object.getString("report_sales_margin"),
                                    object.getString("report_sales_return"),
                                    object.getString("report_sales_return_vat"),
                                    object.getString("report_sales_return_discount"),
                                    object.getString("report_sales_return_transport"),
                                    object.getString("report_sales_return_labour"),
                                    object.getString("report_sales_return_paid_amount"),
                                    object.getString("report_sales_return_margin"),
                                    object.getString("report_purchase"),
                                    object.getString("report_purchase_bonus"),
                                    object.getString("report_purchase_discount"),
                                    object.getString("report_purchase_paid_amount"),
                                    object.getString("report_purchase_return"),
                                    object.getString("report_purchase_return_bonus"),
                                    object.getString("report_purchase_return_discount"),
                                    object.getString("report_purchase_return_paid_amount"),
                                    object.getString("report_reject"),
                                    object.getString("report_cr_payment"),
                                    object.getString("report_sr_payment"),
                                    object.getString("report_lr_payment"),
                                    object.getString("report_er_payment"),
                                    object.getString("report_cp_payment"),
                                    object.getString("report_sp_payment"),
                                    object.getString("report_lp_payment"),
                                    object.getString("report_ep_payment"),
                                    object.getString("report_cr_interest"),
                                    object.getString("report_sr_interest"),
                                    object.getString("report_lr_interest"),
                                    object.getString("report_er_interest"),
                                    object.getString("report_cp_interest"),
                                    object.getString("report_sp_interest"),
                                    object.getString("report_lp_interest"),
                                    object.getString("report_ep_interest"),
                                    object.getString("report_exp_breakfast"),
                                    object.getString("report_exp_travel"),
                                    object.getString("report_exp_transport"),
                                    object.getString("report_exp_labour_bill"),
                                    object.getString("report_exp_donation"),
                                    object.getString("report_exp_stationery"),
                                    object.getString("report_exp_electricity_bill"),
                                    object.getString("report_exp_store_rent"),
                                    object.getString("report_exp_others"),
                                    object.getString("report_salary"),
                                    object.getString("report_stock_tp"),
                                    object.getString("report_stock_mrp"),
                                    object.getString("report_c_debts"),
                                    object.getString("report_s_debts"),
                                    object.getString("report_l_debts"),
                                    object.getString("report_e_debts"),
                                    object.getString("report_c_owed"),
                                    object.getString("report_s_owed"),
                                    object.getString("report_l_owed"),
                                    object.getString("report_e_owed"),
                                    object.getString("report_user_balance"),
                                    object.getString("report_bank_balance"),
                                    object.getString("report_others_balance"));

                            // Rows keep server order; with stackFromEnd, the last row is the one
                            // shown first.
                            list.add(reportModel);

                        }

                        // The adapter is attached only after every row parses, so a failure midway
                        // shows nothing even though earlier rows are already in list.
                        ReportAdapter adapter = new ReportAdapter(list, getActivity());
                        recyclerview.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Guards the toast because the reply may arrive after the fragment has
                        // left its activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                error -> {
                    // Wrapped because isNetworkConnected calls requireActivity, which throws once
                    // the fragment is detached.
                    try {
                        progressBar.setVisibility(View.GONE);
                        if (isNetworkConnected()){
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }else {
                            // The no-connection case uses a long toast, while the server-error
                            // case above uses a short one.
                            Toast.makeText(getActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                        }
                    } catch ( Exception e){
                        e.printStackTrace();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map = new HashMap<>();
                map.put("agent_id",agent_id);
                // A type of "0" is sent with every request from this screen.
                map.put("type","0");

                return map;
            }
        };

        // All fetches share one request queue.
        if (reportQueue == null) {
            // Uses the application context because the static queue outlives the fragment and its
            // activity.
            reportQueue = Volley.newRequestQueue(requireActivity().getApplicationContext());
        }
        // Caching is off, so each view creation fetches fresh rows from the server.
        report.setShouldCache(false);
        reportQueue.add(report);

    }

    /**
     * Unlike the check in BankAccount, this one requires isConnected, so a network that is still
     * connecting counts as offline.
     */
    private boolean isNetworkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager)requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
