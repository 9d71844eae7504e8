/*
 * Binds SalaryModel items to row_salary rows, showing each month as a full month name and year,
 * with the salary and bonus amounts passed through MainHelper.formatter. Rows have no click
 * handling, and setData replaces the list and redraws every row.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.SalaryModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class SalaryAdapter extends RecyclerView.Adapter<SalaryAdapter.MyViewHolder> {

    private List<SalaryModel> list;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The inflater made here is replaced in onCreateViewHolder by one from the parent's context.
     */
    public SalaryAdapter(List<SalaryModel> list, Context context) {
        this.list = list;
        this.context = context;

        try {
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (inflater = LayoutInflater.from(parent.getContext())).inflate(R.layout.row_salary, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final SalaryModel model = list.get(position);

        // SimpleDateFormat uses the default locale, so the month name follows whatever
        // Locale.setDefault last set. format accepts a Date or a Number, and throws
        // IllegalArgumentException for any other type returned by getMonth.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        holder.month.setText(dateFormat.format(model.getMonth()));
        holder.salary.setText(MainHelper.formatter("special", 2, model.getSalary()));
        holder.bonus.setText(MainHelper.formatter("special", 2, model.getBonus()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView month, salary, bonus;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            month = itemView.findViewById(R.id.month);
            salary = itemView.findViewById(R.id.salary);
            bonus = itemView.findViewById(R.id.bonus);
        }
    }

    /**
     * Keeps the new list by reference and redraws all rows, with no item-level change events.
     */
    public void setData(List<SalaryModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
