/*
 * Shows the signed-in user's outgoing fund transfers and lets them send a new one to another user.
 * onCreateView reads the user's ids and names from the "userInfo" preferences, fills the receiver
 * dropdown from the local SQLite helper and starts fetchList, which posts to the server and fills
 * the list behind the RecyclerView. Picking a receiver stores their id and both names in fields;
 * the send button checks them and the amount, then send_money posts everything with the current
 * unique token. A successful reply clears the form, replaces the list with the server's refreshed
 * transfers and draws a new token. Both requests share one Volley queue, created on first use and
 * stopped in onDestroy.
 */
package Fragment;

import AdapterClass.CustomSpinnerAdapter;
import AdapterClass.FundTransferAdapter;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.FundTransferModel;
import ModelClass.UserModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

public class SendMoney extends Fragment
{
    private RecyclerView recyclerview;
    private FundTransferAdapter adapter;
    /**
     * Backing list for the adapter; fetchList appends to it and a successful send clears and
     * refills it, so the adapter keeps reading this same instance.
     */
    private List<FundTransferModel> list;
    /**
     * Identity of the signed-in user read from preferences; missing keys give "0" for ids and
     * "Data not found" for names, and these values are posted as they are.
     */
    private String user_id,user_name,user_name_bn,agent_id;
    /**
     * Created on the first request and shared by both network methods; onDestroy stops it and sets
     * it back to null.
     */
    private RequestQueue queue;
    private StringRequest request;
    private ArrayList<UserModel> userList;
    private MaterialAutoCompleteTextView sp_receiver;
    private CustomSpinnerAdapter u_adapter;
    /**
     * Receiver selection; all three stay empty until a dropdown item is picked and are reset after
     * a successful send, and an empty receiver_id blocks sending.
     */
    private String receiver_id;
    private String receiver_bn;
    private String receiver;
    /**
     * Trimmed amount text, set by the send button's check and read later by getParams when the
     * request body is built.
     */
    private String amount;
    private ProgressBar progressBar;
    private TextInputLayout til_amount;
    /**
     * Random token from 0 to 999,999,999 posted with each send; it is replaced only after a
     * successful reply, so resending after a failure or network error posts the same value.
     */
    private String unique;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        MySQLiteHelper helper = new MySQLiteHelper(getActivity());

        View view = inflater.inflate(R.layout.fragment_send_money, container, false);

        SharedPreferences userInfo = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences appSettings = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to "bn" when unset and decides which of the receiver's two names fills the
        // field after a pick.
        String lang = appSettings.getString("lang","bn");

        user_name = userInfo.getString("user_name", "Data not found");
        user_name_bn = userInfo.getString("user_name_bn", "Data not found");
        user_id = userInfo.getString("user_id", "0");
        agent_id = userInfo.getString("agent_id", "0");

        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        TextInputLayout til_receiver = view.findViewById(R.id.receiver);
        til_amount = view.findViewById(R.id.amount);
        // The receiver field's editor is cast to MaterialAutoCompleteTextView, so the layout must
        // use that widget there or this cast throws.
        sp_receiver = (MaterialAutoCompleteTextView) til_receiver.getEditText();
        TextView sendBtn = view.findViewById(R.id.send_money);

        recyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();
        userList = new ArrayList<>();

        // The progress bar, RecyclerView and list are all set up before this call because
        // fetchList shows the bar at once and its callback uses the other two.
        fetchList();

        receiver = "";
        receiver_id = "";
        receiver_bn = "";

        // Replaces the empty list made above with users read from the local database, queried with
        // the current user id.
        userList = helper.fetchSpinnerUserList(user_id);
        u_adapter = new CustomSpinnerAdapter(getActivity(), userList);
        sp_receiver.setAdapter(u_adapter);

        // Picking a receiver copies their id and both names into fields; the text put in the box
        // is for display only, since sending reads these fields and not the text.
        sp_receiver.setOnItemClickListener((parent, view1, position, id) -> {
            UserModel inList = (UserModel) parent.getItemAtPosition(position);
            receiver_id = inList.getUser_id();
            receiver_bn = inList.getUser_name_bn();
            receiver = inList.getUser_name();

            if (lang.equals("bn"))
            {
                Objects.requireNonNull(til_receiver.getEditText()).setText(inList.getUser_name_bn());
            }
            else
            {
                Objects.requireNonNull(til_receiver.getEditText()).setText(inList.getUser_name());
            }

            u_adapter = new CustomSpinnerAdapter(getActivity(), userList);
            sp_receiver.setAdapter(u_adapter);
        });

        sendBtn.setOnClickListener(view12 -> {

            amount = Objects.requireNonNull(til_amount.getEditText()).getText().toString().trim();

            // Empty input or a lone dot become "0" so parseDouble does not throw on them and the
            // check below rejects them; for example "." gives 0 and shows the enter-amount
            // message.
            amount = (amount.equals("")|amount.equals(".")) ? "0" : amount;

            // Receiver is checked before amount, so with neither set only the select-receiver
            // message appears.
            if (receiver_id.isEmpty()) {
                Toast.makeText(getActivity(), R.string.select_receiver, Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(amount)<=0) {
                Toast.makeText(getActivity(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
            } else {
                send_money();
            }
        });

        // First token for this screen; send_money replaces it after each successful transfer.
        unique = String.valueOf(new Random().nextInt(1000000000));

        return view;
    }

    /**
     * Posts the transfer and shows a non-cancelable progress dialog that stays up until either
     * callback dismisses it, so the form cannot be used while the request runs.
     */
    private void send_money()
    {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        request = new StringRequest(Request.Method.POST, URLs.SEND_MONEY, response -> {
            dialog.dismiss();
            try
            {
                JSONObject mainObj = new JSONObject(response);
                // Any message containing "success" counts as success; any other reply only shows
                // the failure toast and keeps the form, selection and token.
                if(mainObj.getString("message").contains("success"))
                {
                    sp_receiver.setText("");
                    receiver_id = "";
                    receiver = "";
                    receiver_bn = "";
                    Objects.requireNonNull(til_amount.getEditText()).setText("");
                    Toast.makeText(getActivity(), R.string.successful, Toast.LENGTH_SHORT).show();

                    // The "fund" value is read as a string and parsed as a JSON array of transfer
                    // rows with the same keys that fetchList reads.
                    JSONArray jsonArray = new JSONArray(mainObj.getString("fund"));
                    // Cleared before refilling so the list mirrors the server's reply instead of
                    // adding to the rows loaded by fetchList.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        FundTransferModel model = new FundTransferModel(object.getString("fund_id"), object.getString("fund_sender_id"),
                                object.getString("fund_sender"), object.getString("fund_sender_bn"), object.getString("fund_receiver_id"),
                                object.getString("fund_receiver"), object.getString("fund_receiver_bn"),
                                object.getString("fund_amount"),object.getString("fund_send_time"),object.getString("fund_receive_time"));
                        list.add(model);
                    }
                    // The adapter is still null if the first fetch has not set one; otherwise it
                    // already wraps list, so notifying it is enough.
                    if (adapter == null)
                    {
                        adapter = new FundTransferAdapter(list, getActivity(), "sendMoney");
                        recyclerview.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                    // New token only after success, so the next transfer goes out with a different
                    // value.
                    unique = String.valueOf(new Random().nextInt(1000000000));
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.failure, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                // A malformed reply is only logged; the dialog has already been dismissed above.
                e.printStackTrace();
            }
        }, error -> {
            // Wrapped in try because requireActivity throws once the fragment is no longer
            // attached to an activity.
            try
            {
                dialog.dismiss();
                // Connectivity only chooses the message: with a live network the short error
                // message shows, without one the longer no-connection message.
                if (isNetworkConnected()) {
                    Toast.makeText(requireActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }) {
            // Volley calls this when building the POST body, so the fields are read at send time,
            // after the click handler has set amount.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("agent_id",agent_id);
                params.put("user_id",user_id);
                params.put("user_name",user_name);
                params.put("user_name_bn",user_name_bn);
                params.put("receiver_id",receiver_id);
                params.put("receiver_name",receiver);
                params.put("receiver_name_bn",receiver_bn);
                params.put("amount",amount);
                params.put("unique",unique);

                return params;
            }
        };

        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false); // disable caches
        queue.add(request);
    }

    private void fetchList()
    {
        // Stays visible until the response or error callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        request = new StringRequest(Request.Method.POST, URLs.FETCH_FUND_TRANSFER, response -> {
            progressBar.setVisibility(View.GONE);
            try
            {
                JSONArray jsonArray = new JSONArray(response);
                // Rows are appended without clearing the list; in this class fetchList runs once
                // per onCreateView, right after list was made empty.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.getJSONObject(i);
                    FundTransferModel model = new FundTransferModel(object.getString("fund_id"), object.getString("fund_sender_id"),
                            object.getString("fund_sender"), object.getString("fund_sender_bn"), object.getString("fund_receiver_id"),
                            object.getString("fund_receiver"), object.getString("fund_receiver_bn"),
                            object.getString("fund_amount"),object.getString("fund_send_time"),object.getString("fund_receive_time"));
                    list.add(model);
                }

                // A new adapter is set here and kept in the field, which send_money then reuses to
                // refresh the same list.
                adapter = new FundTransferAdapter(list, getActivity(), "sendMoney");
                recyclerview.setAdapter(adapter);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            try
            {
                progressBar.setVisibility(View.GONE);
                if (isNetworkConnected()) {
                    Toast.makeText(requireActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity(), R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // This request posts a fixed agent_id of "0" and type "send"; only user_id comes
                // from preferences.
                params.put("agent_id","0");
                params.put("user_id",user_id);
                params.put("type","send");

                return params;
            }
        };

        if (queue == null) queue = Volley.newRequestQueue(requireActivity());
        request.setShouldCache(false); // disable caches
        queue.add(request);
    }

    /**
     * True only when an active network exists and reports connected; used only to choose which
     * error toast to show.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onDestroy()
    {
        // Stops the queue's dispatchers and clears the field, so any later request would build a
        // new queue.
        if (queue != null)
        {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }
}
