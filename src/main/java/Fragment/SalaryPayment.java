/*
 * Lists salary payment transactions stored in the local database and opens NewSalary from the add
 * button. The list is read once when the view is created and shown if non-empty. The public static
 * instance lets other code call showUpdatedData, which runs the same query again and builds or
 * updates the adapter.
 */
package Fragment;

import AdapterClass.SalaryPaymentAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.TransactionModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldano.hishaab.NewSalary;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;

public class SalaryPayment extends Fragment {

    /**
     * Set to the fragment each time its view is created.
     */
    public static SalaryPayment instance = null;

    private String agent_id;
    private LinearLayout progressBar;
    private RecyclerView recyclerView;
    private FloatingActionButton add_new;
    private SalaryPaymentAdapter adapter;

    private List<TransactionModel> list;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance=this;
        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        dataSyncHelper = new DataSyncHelper(requireActivity());
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_salary_payment, container, false);

        SharedPreferences sp= requireActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        // Defaults to "0" when no agent is stored.
        agent_id= sp.getString("agent_id", "0");

        recyclerView=v.findViewById(R.id.recyclerview);
        progressBar=v.findViewById(R.id.progressBar);
        add_new=v.findViewById(R.id.add_new);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        list=new ArrayList<>();

        // Uses the same query arguments as SalaryList; the result replaces the empty list created
        // above.
        list = mySQLiteHelper.fetchTransactionList("","","Salary","0");
        // An empty result attaches no adapter, so showUpdatedData must create it later.
        if(list.size()>0){
            showData();
        }else{
            fetchSalary();
        }

        // Opens NewSalary as a separate activity; this list changes only when showUpdatedData is
        // called.
        add_new.setOnClickListener(view -> startActivity(new Intent(getContext(), NewSalary.class)));

        return v;
    }

    private void showData() {
        adapter = new SalaryPaymentAdapter(list,getContext());
        recyclerView.setAdapter(adapter);
    }
    /**
     * Hands the adapter the newly fetched list. The adapter is created here if showData did not
     * run when the view was created.
     */
    public void showUpdatedData(){
        // Empties the list object passed to the adapter earlier, then the reference is replaced by
        // a fresh query result.
        list.clear();
        list = mySQLiteHelper.fetchTransactionList("","","Salary","0");
        if(adapter==null){
            showData();
        }else{
            adapter.setData(list);
        }
    }

    private void fetchSalary() {

    }
}
