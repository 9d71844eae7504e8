/*
 * Shows salary totals per month from the salary transactions stored locally. Transactions are
 * grouped by the month in trans_for_name, newest month first, and each group becomes a SalaryModel
 * whose salary sums trans_labour and whose bonus sums trans_transport. The public static instance
 * lets other code call showUpdatedData, which rereads the database and hands the rebuilt list to
 * the adapter.
 */
package Fragment;

import AdapterClass.SalaryAdapter;

import HelperClass.MySQLiteHelper;

import ModelClass.SalaryModel;
import ModelClass.TransactionModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public class SalaryList extends Fragment {

    /**
     * Set to the fragment each time its view is created.
     */
    public static SalaryList instance = null;
    private RecyclerView recyclerView;
    private SalaryAdapter adapter;

    private List<SalaryModel> salaryList;
    private List<TransactionModel> transList;
    private MySQLiteHelper mySQLiteHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance=this;
        mySQLiteHelper = new MySQLiteHelper(getContext());
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_salary_list, container, false);

        recyclerView=v.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL ));

        transList=new ArrayList<>();
        salaryList= new ArrayList<>();

        transList = mySQLiteHelper.fetchTransactionList("","","Salary","0");
        // With no transactions no adapter is attached; showUpdatedData creates it later while
        // adapter is still null.
        if(transList.size()>0){
            setAdapter();
            showData();
        }

        return v;
    }

    private void showData() {
        adapter = new SalaryAdapter(salaryList,getContext());
        recyclerView.setAdapter(adapter);
    }
    /**
     * salaryList must be cleared first because setAdapter appends one row per month.
     */
    public void showUpdatedData(){
        transList.clear();
        salaryList.clear();
        transList = mySQLiteHelper.fetchTransactionList("","","Salary","0");
        setAdapter();
        if (adapter == null) {
            showData();
        } else {
            adapter.setData(salaryList);
        }
    }
    /**
     * Two transactions in the same month with labour "100" and "50" and transport "10" and "0"
     * give one row with salary "150.0" and bonus "10.0". Every amount must parse as a double.
     */
    private void setAdapter() {
        TreeMap<Date, List<TransactionModel>> map = groupDataIntoHashMap(transList);
        for (Date name : map.keySet()) {
            SalaryModel model = new SalaryModel();
            model.setMonth(name);
            double salary =0;
            double bonus =0;
            List<TransactionModel> list= map.get(name);
            for (TransactionModel tran : Objects.requireNonNull(list)) {
                salary=salary + Double.parseDouble(tran.getTrans_labour());
                bonus=bonus + Double.parseDouble(tran.getTrans_transport());
            }
            model.setSalary(String.valueOf(salary));
            model.setBonus(String.valueOf(bonus));
            salaryList.add(model);
        }
    }

    private TreeMap<Date, List<TransactionModel>> groupDataIntoHashMap(List<TransactionModel> listOfPojosOfJsonArray) {
        // newest month first
        TreeMap<Date, List<TransactionModel>> groupedHashMap = new TreeMap<>(Collections.reverseOrder());
        // parse reads only the leading year and month and ignores any later text such as a day, so
        // all entries of one month map to the same Date key.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        for (TransactionModel pojoOfJsonArray : listOfPojosOfJsonArray) {

            Date date = null;
            try {
                date = format.parse(pojoOfJsonArray.getTrans_for_name());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Lookup uses the reversed comparator, so equal month dates share one list.
            if (groupedHashMap.containsKey(date)) {
                Objects.requireNonNull(groupedHashMap.get(date)).add(pojoOfJsonArray);
            } else {
                List<TransactionModel> list = new ArrayList<>();
                list.add(pojoOfJsonArray);
                groupedHashMap.put(date, list);
            }
        }
        return groupedHashMap;
    }

}
