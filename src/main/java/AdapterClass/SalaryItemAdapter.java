/*
 * Lists employee salary lines from SalaryItemModel. Each row shows a number counted from 1, then
 * the name, salary and bonus. The list field is final and the adapter has no setData, so a caller
 * must change the same list object and call the notify methods itself.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.SalaryItemModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.util.List;

public class SalaryItemAdapter extends RecyclerView.Adapter<SalaryItemAdapter.MyViewHolder> {

    /**
     * The list is final, so this adapter always shows the list object passed to the constructor.
     */
    private final List<SalaryItemModel> list;
    private LayoutInflater inflater;

    public SalaryItemAdapter(List<SalaryItemModel> list, Context context) {
        this.list = list;

        try {
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (inflater = LayoutInflater.from(parent.getContext())).inflate(R.layout.row_salary_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final SalaryItemModel model = list.get(position);

        // The number comes from the adapter position: position 0 shows "1. " before the name.
        // After a removal, the numbers shift only on rows that are rebound.
        holder.employee.setText( MainHelper.formatter("regular", -1, String.valueOf(position+1))+". "+model.getName());

        // The salary and bonus use the same "special" formatter with 2 as the other amount
        // columns, but with no currency suffix.
        holder.salary.setText(MainHelper.formatter("special", 2, model.getSalary()));
        holder.bonus.setText(MainHelper.formatter("special", 2, model.getBonus()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView employee, bonus, salary;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            employee = itemView.findViewById(R.id.employee_name);
            bonus = itemView.findViewById(R.id.bonus);
            salary = itemView.findViewById(R.id.salary);
        }
    }
}
