/*
 * Records one month's salary and bonus payment for a set of employees and saves it through
 * MySQLiteHelper. Employee rows are inflated into layout_add_row, either one at a time from the
 * autocomplete or all at once from the add button. Each row's salary and bonus fields have text
 * watchers that call subTotalCalculation, which writes row subtotals and then calls
 * totalCalculation to rebuild itemList and the three totals from the rows. The check boxes and the
 * percent field rewrite row values through setSalary and setBonus, and those writes fire the same
 * watchers. On submit the month, the total and the chosen payment type's input are checked, then
 * addSalary asks for confirmation, saves itemList with the new balances, opens SalaryActivity and
 * finishes.
 */
package com.teldano.hishaab;

import AdapterClass.BankAccountAutoAdapter;
import AdapterClass.CustomerAutoAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.SalaryItemModel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class NewSalary extends AppCompatActivity
{
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    /**
     * sp_info supplies the user id and names; sp_settings holds the saved language under "lang",
     * which loadLocale and setLocale read and write.
     */
    private SharedPreferences sp_info, sp_settings;

    private TextInputLayout monthYear, employee_name, til_specify;
    private MaterialAutoCompleteTextView auto_employee_name, auto_bank_account_name;

    private ImageView setMonthYear;
    private ShapeableImageView add_employee;
    private LinearLayout layout_add_row;
    private CheckBox cb_salary, cb_bonus;
    private RadioGroup radioGroup;
    private RadioButton rb_cash, rb_bank, rb_others;

    private EditText Note, percent_bonus;
    private TextView totalBonus, totalBonusView, totalSalary, totalSalaryView,
            bankId, total, totalView, submit;

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    /**
     * Filled from the views and radio buttons when submit is tapped, then read by addSalary and
     * the three balance helpers. year_month is set only by the month picker, as the year, a hyphen
     * and a two-digit month.
     */
    private String year_month, user_id, user_name, user_name_bn,
            percent, total_bonus, total_salary, total_payment,
            paymentType, bank_id, bank_name, others_specify, note;
    /**
     * Loaded once in onCreate from the database and given to the two autocomplete adapters; the
     * add button walks employeeList to build one row per employee.
     */
    private List<CSLModel> employeeList;
    private List<BankAccountModel> bankAccountList;

    private CustomerAutoAdapter adapter;
    private BankAccountAutoAdapter b_adapter;

    /**
     * Snapshot of the rows as SalaryItemModel objects. It is cleared and refilled from the views
     * on every recalculation, so it matches the screen only after subTotalCalculation or
     * totalCalculation has run. With no rows left, subTotalCalculation leaves it empty.
     */
    private List<SalaryItemModel> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_salary);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        // The layout was already inflated above, so text it resolved keeps the previous locale;
        // getString calls made afterwards, as in toasts and dialogs, use the saved language.
        loadLocale();

        sp_info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each value falls back to "0" when absent; user_id keys the user balance read and update
        // in addSalary.
        user_id = sp_info.getString("user_id", "0");
        user_name = sp_info.getString("user_name", "0");
        user_name_bn = sp_info.getString("user_name_bn", "0");

        Toolbar toolbar = findViewById(R.id.toolbar);
        monthYear = findViewById(R.id.month_year);
        setMonthYear = findViewById(R.id.set_month_year);

        add_employee = findViewById(R.id.add_employee);
        layout_add_row = findViewById(R.id.layout_add_row);

        LinearLayout employee_layout = findViewById(R.id.employee_layout);
        LinearLayout salary_layout = findViewById(R.id.salary_layout);
        LinearLayout bonus_layout = findViewById(R.id.bonus_layout);

        employee_name = findViewById(R.id.employee_name);
        auto_employee_name = (MaterialAutoCompleteTextView) employee_name.getEditText();

        cb_salary = findViewById(R.id.cb_salary);
        cb_bonus = findViewById(R.id.cb_bonus);
        percent_bonus = findViewById(R.id.percent_bonus);

        TextView of_salary = findViewById(R.id.of_salary);
        totalBonus = findViewById(R.id.total_bonus);
        totalBonusView = findViewById(R.id.total_bonus_view);
        totalSalary = findViewById(R.id.total_salary);
        totalSalaryView = findViewById(R.id.total_salary_view);
        total = findViewById(R.id.total);
        totalView = findViewById(R.id.total_view);

        radioGroup = findViewById(R.id.radio_type);
        rb_cash = findViewById(R.id.radio_cash);
        rb_bank = findViewById(R.id.radio_bank);
        rb_others = findViewById(R.id.radio_others);

        TextInputLayout edt_bank = findViewById(R.id.edt_bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) edt_bank.getEditText();
        til_specify = findViewById(R.id.edt_specify);
        bankId = findViewById(R.id.bank_account_id);

        Note = findViewById(R.id.edt_note);
        submit = findViewById(R.id.submit);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.salary_payment);

        itemList = new ArrayList<>();

        // Both lists must be loaded before the listeners below run, since the add button iterates
        // employeeList.
        fetchAutoEmployeeList();
        fetchAutoBankAccountList();

        // Both check box listeners apply the same visibility rules: the employee section shows
        // when either box is on, and the activity-level salary and bonus total sections show only
        // when both are. The bitwise | and & on booleans give the same results as || and &&; they
        // just evaluate both sides.
        cb_salary.setOnCheckedChangeListener((compoundButton, b) ->
        {
            if (cb_salary.isChecked() | cb_bonus.isChecked())
            {
                employee_layout.setVisibility(View.VISIBLE);
            } else
            {
                employee_layout.setVisibility(View.GONE);
            }

            if (cb_salary.isChecked() & cb_bonus.isChecked())
            {
                salary_layout.setVisibility(View.VISIBLE);
                bonus_layout.setVisibility(View.VISIBLE);
            } else
            {
                salary_layout.setVisibility(View.GONE);
                bonus_layout.setVisibility(View.GONE);
            }
            // setSalary rewrites each row's salary field, and each write fires that row's salary
            // watcher, so the totals are recomputed without an explicit call here.
            setSalary();
        });

        cb_bonus.setOnCheckedChangeListener((compoundButton, b) ->
        {
            if (cb_salary.isChecked() | cb_bonus.isChecked())
            {
                employee_layout.setVisibility(View.VISIBLE);
            } else
            {
                employee_layout.setVisibility(View.GONE);
            }

            // The percent input and its caption appear only while bonus is on.
            if (cb_bonus.isChecked())
            {
                percent_bonus.setVisibility(View.VISIBLE);
                of_salary.setVisibility(View.VISIBLE);
            } else
            {
                percent_bonus.setVisibility(View.GONE);
                of_salary.setVisibility(View.GONE);
            }

            if (cb_salary.isChecked() & cb_bonus.isChecked())
            {
                salary_layout.setVisibility(View.VISIBLE);
                bonus_layout.setVisibility(View.VISIBLE);
            } else
            {
                salary_layout.setVisibility(View.GONE);
                bonus_layout.setVisibility(View.GONE);
            }

            // Clearing the percent runs its watcher, which recomputes every row's bonus from an
            // empty percent, treated as 0. Turning bonus on or off therefore resets all row
            // bonuses to 0 before the subtotals are refreshed.
            percent_bonus.setText("");
            subTotalCalculation();
        });


        setMonthYear.setOnClickListener(v -> setMonth());

        // Tapping either the calendar icon or the month field opens the same picker.
        Objects.requireNonNull(monthYear.getEditText()).setOnClickListener(v -> setMonth());

        // Picking an employee adds a single row, unless an entry with the same id is already in
        // itemList, which mirrors the rows as of the last recalculation.
        auto_employee_name.setOnItemClickListener((adapterView, view, position, l) ->
        {
            CSLModel item = (CSLModel) adapterView.getItemAtPosition(position);
            // Once a suggestion is taken, the typed search text is replaced with a single space.
            auto_employee_name.setText(" ");

            boolean isAdd = true;
            for (SalaryItemModel element : itemList)
            {
                if (element.getIdEmployee().equals(item.getId_csl()))
                {
                    Toast.makeText(this, R.string.employee_already_added, Toast.LENGTH_SHORT).show();
                    isAdd = false;
                    break;
                }
            }

            if (isAdd)
            {
                View nNew = getLayoutInflater().inflate(R.layout.row_add_employee, null, false);
                ImageView image_remove_row = nNew.findViewById(R.id.image_remove_row);

                // totalCalculation later reads id_employee, employee_id, name, designation, salary
                // and bonus back out of each row by these view ids. The ids are therefore what
                // ties row creation to recalculation.
                TextView id_employee = nNew.findViewById(R.id.id_employee);
                TextView employee_id = nNew.findViewById(R.id.employee_id);
                TextView code = nNew.findViewById(R.id.code);
                TextView name = nNew.findViewById(R.id.name);
                TextView designation = nNew.findViewById(R.id.designation);
                EditText salary = nNew.findViewById(R.id.salary);
                TextView salary2 = nNew.findViewById(R.id.salary2);
                EditText bonus = nNew.findViewById(R.id.bonus);

                LinearLayout row_salary_layout = nNew.findViewById(R.id.salary_layout);
                LinearLayout row_bonus_layout = nNew.findViewById(R.id.bonus_layout);

                id_employee.setText(item.getId_csl());
                employee_id.setText(item.getCsl_id());
                code.setText(item.getCode());
                name.setText(item.getName());
                designation.setText(item.getAddress());
                // salary2 keeps the amount returned by getBalance. setSalary restores the salary
                // field from it, and every bonus percentage is applied to it, not to the edited
                // salary field.
                salary2.setText(item.getBalance());

                // New rows follow the current check boxes, so a row added while salary is off
                // keeps its salary at 0 and adds nothing to the salary total.
                if (cb_salary.isChecked())
                {
                    row_salary_layout.setVisibility(View.VISIBLE);
                    salary.setText(item.getBalance());
                } else
                {
                    row_salary_layout.setVisibility(View.GONE);
                    salary.setText("0");
                }

                if (cb_bonus.isChecked())
                {
                    row_bonus_layout.setVisibility(View.VISIBLE);
                } else
                {
                    row_bonus_layout.setVisibility(View.GONE);
                }

                layout_add_row.addView(nNew);

                // The salary text is set before this watcher is attached, so that first write does
                // not trigger a recalculation; later edits do. Any exception from the calculation,
                // such as text that will not parse, is logged under tag "ttt" instead of being
                // thrown.
                salary.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                        try
                        {
                            subTotalCalculation();
                        } catch (Exception e)
                        {
                            Log.d("ttt", e.getMessage());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                    }
                });

                // Unlike the salary watcher, this one has no try/catch, so an exception from
                // subTotalCalculation is not caught here.
                bonus.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                    {
                        subTotalCalculation();
                    }

                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                    }
                });

                // An empty or lone "." percent counts as 0, the same rule used for salary and
                // bonus text.
                percent = percent_bonus.getText().toString().trim();
                if (percent.equals(".") | percent.equals(""))
                {
                    percent = "0";
                }

                // Setting the bonus fires the watcher attached above, which already recalculates.
                // For example, salary2 "15000" and percent "10" give 15000 × 10 / 100, shown as
                // "1500.0" because a double is concatenated into the string.
                bonus.setText("" + ((Double.parseDouble(salary2.getText().toString().trim()) * Double.parseDouble(percent)) / 100));
                // The remove icon drops exactly this row view, which the lambda captures.
                image_remove_row.setOnClickListener(v -> removeView(nNew));

                subTotalCalculation();
            }

        });

        // Each change to the percent rewrites every row's bonus, and each of those writes fires a
        // bonus watcher. totalCalculation then runs once more; with no rows it resets all totals
        // to 0.
        percent_bonus.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                setBonus();
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });

        // Replaces all rows with one row per employee in employeeList, discarding any rows and
        // edits already on screen. The row setup below matches the single-employee path.
        add_employee.setOnClickListener(view ->
        {
            itemList.clear();
            layout_add_row.removeAllViews();

            // Duplicates are detected against itemList, which starts empty here and is refilled by
            // subTotalCalculation after each row is added.
            boolean isAdd = true;
            for (int i = 0; i < employeeList.size(); i++)
            {
                for (SalaryItemModel element : itemList)
                {
                    if (element.getIdEmployee().equals(employeeList.get(i).getId_csl()))
                    {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd)
                {
                    View nNew = getLayoutInflater().inflate(R.layout.row_add_employee, null, false);
                    ImageView image_remove_row = nNew.findViewById(R.id.image_remove_row);

                    TextView id_employee = nNew.findViewById(R.id.id_employee);
                    TextView employee_id = nNew.findViewById(R.id.employee_id);
                    TextView code = nNew.findViewById(R.id.code);
                    TextView name = nNew.findViewById(R.id.name);
                    TextView designation = nNew.findViewById(R.id.designation);
                    EditText salary = nNew.findViewById(R.id.salary);
                    TextView salary2 = nNew.findViewById(R.id.salary2);
                    EditText bonus = nNew.findViewById(R.id.bonus);

                    LinearLayout row_salary_layout = nNew.findViewById(R.id.salary_layout);
                    LinearLayout row_bonus_layout = nNew.findViewById(R.id.bonus_layout);

                    id_employee.setText(employeeList.get(i).getId_csl());
                    employee_id.setText(employeeList.get(i).getCsl_id());
                    code.setText(employeeList.get(i).getCode());
                    name.setText(employeeList.get(i).getName());
                    designation.setText(employeeList.get(i).getAddress());
                    salary2.setText(employeeList.get(i).getBalance());

                    if (cb_salary.isChecked())
                    {
                        row_salary_layout.setVisibility(View.VISIBLE);
                        salary.setText(employeeList.get(i).getBalance());
                    } else
                    {
                        row_salary_layout.setVisibility(View.GONE);
                        salary.setText("0");
                    }

                    if (cb_bonus.isChecked())
                    {
                        row_bonus_layout.setVisibility(View.VISIBLE);
                    } else
                    {
                        row_bonus_layout.setVisibility(View.GONE);
                    }

                    layout_add_row.addView(nNew);

                    salary.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                        {
                            try
                            {
                                subTotalCalculation();
                            } catch (Exception e)
                            {
                                Log.d("ttt", e.getMessage());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable)
                        {
                        }
                    });

                    bonus.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                        {
                            subTotalCalculation();
                        }

                        @Override
                        public void afterTextChanged(Editable editable)
                        {
                        }
                    });

                    percent = percent_bonus.getText().toString().trim();
                    if (percent.equals(".") | percent.equals(""))
                    {
                        percent = "0";
                    }

                    bonus.setText("" + ((Double.parseDouble(salary2.getText().toString().trim()) * Double.parseDouble(percent)) / 100));
                    image_remove_row.setOnClickListener(v -> removeView(nNew));

                    subTotalCalculation();
                }
            }
        });


        // This box is checked before the group listener is registered, so the listener does not
        // run for this initial choice. The bank and specify fields keep the visibility set in the
        // layout.
        rb_cash.setChecked(true);

        auto_bank_account_name.setOnItemClickListener((adapterView, view, position, l) ->
        {
            BankAccountModel item = (BankAccountModel) adapterView.getItemAtPosition(position);
            // The hidden id changes only when an account is picked from the list. Submit reads it
            // as the bank id while the typed name is still the picked one.
            bankId.setText(item.getId());
            bankId.setTag(item.getName());
        });

        // Shows only the input the chosen payment type needs: nothing extra for cash, the bank
        // account picker for bank, and the free-text field for others.
        radioGroup.setOnCheckedChangeListener((radioGroup, i) ->
        {
            if (rb_cash.isChecked())
            {
                edt_bank.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);
            } else if (rb_bank.isChecked())
            {
                edt_bank.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);
            } else
            {
                edt_bank.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });

        // Field values are captured first, then the checks run in this order: a month is chosen,
        // the total is not 0, then the payment type's own input. addSalary is called only when all
        // of them pass.
        submit.setOnClickListener(view ->
        {
            // These read the raw totals written by totalCalculation, not the formatted view texts,
            // so they parse as plain numbers in the balance helpers.
            total_salary = totalSalary.getText().toString();
            total_bonus = totalBonus.getText().toString();
            total_payment = total.getText().toString();
            note = Note.getText().toString().trim();

            if (rb_cash.isChecked())
            {
                paymentType = "cash";
                bank_id = "";
                bank_name = "";
                others_specify = "";
            } else if (rb_bank.isChecked())
            {
                paymentType = "bank";
                bank_name = auto_bank_account_name.getText().toString();
                // Example: picking an account stores its name as the tag. If the user then edits
                // the text so it no longer equals that name, bank_id becomes empty, and the check
                // below asks for an account again.
                bank_id = bank_name.equals(bankId.getTag()) ? bankId.getText().toString() : "";
                others_specify = "";
            } else
            {
                paymentType = "others";
                bank_id = "";
                bank_name = "";
                others_specify = Objects.requireNonNull(til_specify.getEditText()).getText().toString().trim();
            }

            // This checks the visible month text; year_month itself is assigned only by the picker
            // callback, which also fills this text.
            if (Objects.requireNonNull(monthYear.getEditText()).getText().toString().isEmpty())
            {
                Toast.makeText(this, R.string.set_month, Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(total.getText().toString()) == 0)
            {
                Toast.makeText(this, R.string.enter_salary_or_bonus, Toast.LENGTH_SHORT).show();
            } else
            {
                if (paymentType.equals("bank"))
                {
                    if (bank_name.isEmpty() || bank_id.isEmpty())
                    {
                        edt_bank.requestFocus();
                        Toast.makeText(this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                    } else
                    {
                        addSalary();
                    }
                } else if (paymentType.equals("others"))
                {
                    if (others_specify.isEmpty())
                    {
                        til_specify.requestFocus();
                        Toast.makeText(this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                    } else
                    {
                        addSalary();
                    }
                } else
                {
                    addSalary();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Leaves at once when the raw total is 0; otherwise asks before discarding the entered
        // rows. The total text must be something parseDouble accepts.
        if (Double.parseDouble(total.getText().toString()) == 0)
        {
            super.onBackPressed();
        } else
        {
            alert = new AlertDialog.Builder(this);
            alert.setNegativeButton(getString(R.string.no), (dialogInterface, i) ->
            {
            });

            alert.setPositiveButton(getString(R.string.yes), (dialogInterface, i) ->
            {
                // Calling super.onBackPressed skips this override, so the confirmation is not
                // shown a second time.
                super.onBackPressed();
            });

            alertDialog = alert.create();
            // Touches outside the dialog cannot close it; choosing No only dismisses it and keeps
            // the form.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(getString(R.string.confirm_back_salary));
            alertDialog.show();
        }
    }


    private void setMonth()
    {
        final Calendar calendar = Calendar.getInstance();

        // The current year and month passed here are overridden by the activated values set below.
        // Selectable years run from the fixed minimum up to the current year.
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(NewSalary.this, (selectedMonth, selectedYear) ->
        {
            // selectedMonth is 0-based: 3 becomes "4", which is padded to "04". The field shows
            // MainHelper.MonthFormatter's rendering, while year_month keeps the unformatted string
            // for saving.
            String new_month = String.valueOf((selectedMonth + 1));
            if (new_month.length() == 1)
            {
                new_month = "0" + (selectedMonth + 1);
            }

            Objects.requireNonNull(monthYear.getEditText()).setText(MainHelper.MonthFormatter(selectedYear + "-" + new_month));
            year_month = selectedYear + "-" + new_month;
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH));

        // Pre-select the previous month (December of last year when it is January)
        builder.setActivatedMonth(calendar.get(Calendar.MONTH) == 0 ? 11 : calendar.get(Calendar.MONTH) - 1)
                .setMinYear(2020)
                .setActivatedYear(calendar.get(Calendar.MONTH) == 0 ? calendar.get(Calendar.YEAR) - 1 : calendar.get(Calendar.YEAR))
                .setMaxYear(calendar.get(Calendar.YEAR))
                .setTitle("Select year")
                .build().show();
    }

    /**
     * Shows a confirmation dialog; nothing is written until the submit button in it is tapped.
     */
    private void addSalary()
    {
        alert = new AlertDialog.Builder(this);
        alert.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) ->
        {
        });
        alert.setPositiveButton(getString(R.string.submit), (dialogInterface, i) ->
        {
            // The balances passed here and the ones written below come from separate calls to
            // userBalance, bankBalance and othersBalance. Each call reads the stored balance again
            // instead of reusing an earlier result. created_at is taken from MainHelper.get_now
            // when the user confirms.
            mySQLiteHelper.addSalary(itemList, user_id, user_name, user_name_bn,
                    userBalance(), total_bonus, total_salary, total_payment,
                    paymentType, bank_id, bank_name, bankBalance(), othersBalance(),
                    others_specify, note, MainHelper.get_now(this, "created_at"), year_month);

            // Only the balance matching paymentType changes. The other two helpers return the
            // stored value, so their updates write that value back.
            mySQLiteHelper.updateUserBalance(user_id, userBalance());
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance());
            mySQLiteHelper.updateOthersBalance(othersBalance());

            Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();

            // Opens SalaryActivity with extra "type" set to "payment", then finishes this activity
            // so back does not return to the filled form.
            Intent intent = new Intent(this, SalaryActivity.class);
            intent.putExtra("type", "payment");
            startActivity(intent);
            finish();
        });

        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.confirm_salary));
        alertDialog.show();
    }

    /**
     * Cash payments come out of the user's balance. For example, a stored "5000" and total_payment
     * "3000" give "2000.0". For bank or others the stored string is returned unchanged, but both
     * values are still parsed, so they must be numeric for every payment type.
     */
    private String userBalance()
    {
        String old_balance = mySQLiteHelper.fetchUserBalance(user_id);
        double balance = Double.parseDouble(old_balance) - Double.parseDouble(total_payment);
        String new_balance;

        if (paymentType.equals("cash"))
        {
            new_balance = String.valueOf(balance);
        } else
        {
            new_balance = old_balance;
        }

        return new_balance;
    }

    /**
     * Same rule for the account in bank_id: it is reduced by total_payment only when paymentType
     * is "bank". For the other types bank_id is "", and the helper is still queried with it.
     */
    private String bankBalance()
    {
        String old_balance = mySQLiteHelper.fetchBankBalance(bank_id);
        double balance = Double.parseDouble(old_balance) - Double.parseDouble(total_payment);
        String new_balance;

        if (paymentType.equals("bank"))
        {
            new_balance = String.valueOf(balance);
        } else
        {
            new_balance = old_balance;
        }

        return new_balance;
    }

    /**
     * The others balance is read without any id and is reduced only for "others" payments.
     */
    private String othersBalance()
    {
        String old_balance = mySQLiteHelper.fetchOthersBalance();
        double balance = Double.parseDouble(old_balance) - Double.parseDouble(total_payment);
        String new_balance;

        if (paymentType.equals("others"))
        {
            new_balance = String.valueOf(balance);
        } else
        {
            new_balance = old_balance;
        }

        return new_balance;
    }

    /**
     * When the last row is removed the totals are zeroed here, because subTotalCalculation skips
     * totalCalculation when no rows are left. With rows remaining, subTotalCalculation recomputes
     * everything.
     */
    private void removeView(View nNew)
    {
        layout_add_row.removeView(nNew);

        if (layout_add_row.getChildCount() == 0)
        {
            totalBonus.setText("0");
            totalSalary.setText("0");
            total.setText("0");

            totalBonusView.setText(MainHelper.formatter("special", 2, "0"));
            totalSalaryView.setText(MainHelper.formatter("special", 2, "0"));
            totalView.setText(MainHelper.formatter("special", 2, "0"));
        }

        subTotalCalculation();
    }


    /**
     * Rebuilds itemList and the totals from the row views, in row order. For example, one row with
     * salary 10000 and bonus 1000 and another with salary 8000 and an empty bonus give salary
     * 18000.0, bonus 1000.0 and total 19000.0. The raw sums go to totalSalary, totalBonus and
     * total, which submit and back handling parse. The view twins get MainHelper.formatter's
     * "special" two-decimal text.
     */
    private void totalCalculation()
    {
        itemList.clear();

        if (layout_add_row.getChildCount() == 0)
        {
            totalBonus.setText("0");
            totalSalary.setText("0");
            total.setText("0");

            totalBonusView.setText(MainHelper.formatter("special", 2, "0"));
            totalSalaryView.setText(MainHelper.formatter("special", 2, "0"));
            totalView.setText(MainHelper.formatter("special", 2, "0"));
        } else
        {
            double bonus = 0;
            double salary = 0;

            for (int i = 0; i < layout_add_row.getChildCount(); i++)
            {
                View nView = layout_add_row.getChildAt(i);
                TextView id_employee = nView.findViewById(R.id.id_employee);
                TextView employee_id = nView.findViewById(R.id.employee_id);
                TextView name = nView.findViewById(R.id.name);
                TextView designation = nView.findViewById(R.id.designation);
                EditText salary2 = nView.findViewById(R.id.salary);
                EditText bonus2 = nView.findViewById(R.id.bonus);

                // An empty field or a lone "." counts as 0, as in subTotalCalculation.
                String s_bonus = bonus2.getText().toString().trim();
                String s_salary = salary2.getText().toString().trim();
                if (s_bonus.equals(".") | s_bonus.equals(""))
                {
                    s_bonus = "0";
                }
                if (s_salary.equals(".") | s_salary.equals(""))
                {
                    s_salary = "0";
                }

                SalaryItemModel item = new SalaryItemModel();
                item.setIdEmployee(id_employee.getText().toString());
                item.setEmployeeId(employee_id.getText().toString());
                item.setName(name.getText().toString());
                item.setDesignation(designation.getText().toString());
                item.setSalary(s_salary);
                item.setBonus(s_bonus);
                itemList.add(item);

                bonus += Double.parseDouble(s_bonus);
                salary += Double.parseDouble(s_salary);
            }

            // Concatenating a double gives text such as "18000.0", which parseDouble reads back on
            // submit.
            totalBonus.setText("" + bonus);
            totalSalary.setText("" + salary);
            total.setText("" + (bonus + salary));

            totalBonusView.setText(MainHelper.formatter("special", 2, "" + bonus));
            totalSalaryView.setText(MainHelper.formatter("special", 2, "" + salary));
            totalView.setText(MainHelper.formatter("special", 2, "" + (bonus + salary)));
        }
    }

    /**
     * Called by every row watcher and after each add or remove. It writes each row's
     * salary-plus-bonus subtotal and shows it only when both boxes are on, then hands over to
     * totalCalculation. With no rows it only empties itemList and leaves the totals as they were.
     */
    private void subTotalCalculation()
    {
        itemList.clear();

        if (layout_add_row.getChildCount() > 0)
        {
            for (int i = 0; i < layout_add_row.getChildCount(); i++)
            {
                View nNew = layout_add_row.getChildAt(i);
                TextView sub_total = nNew.findViewById(R.id.sub_total);
                TextView sub_total_view = nNew.findViewById(R.id.sub_total_view);
                LinearLayout sub_total_layout = nNew.findViewById(R.id.sub_total_layout);

                EditText salary = nNew.findViewById(R.id.salary);
                EditText bonus = nNew.findViewById(R.id.bonus);

                String s_salary = salary.getText().toString().trim();
                String s_bonus = bonus.getText().toString().trim();

                if (s_salary.equals(".") | s_salary.equals(""))
                {
                    s_salary = "0";
                }

                if (s_bonus.equals(".") | s_bonus.equals(""))
                {
                    s_bonus = "0";
                }

                if (cb_salary.isChecked() & cb_bonus.isChecked())
                {
                    sub_total_layout.setVisibility(View.VISIBLE);
                } else
                {
                    sub_total_layout.setVisibility(View.GONE);
                }

                // Example: salary "12000" and bonus "." give 12000 + 0 = "12000.0", displayed
                // through the "regular" formatter followed by the R.string.tk text.
                String sub_sum = String.valueOf(Double.parseDouble(s_salary) + Double.parseDouble(s_bonus));
                sub_total.setText(sub_sum);
                sub_total_view.setText(MainHelper.formatter("regular", 2, sub_sum) + " " + getString(R.string.tk));
            }

            totalCalculation();
        }
    }

    /**
     * Applies the salary check box to every row: when checked, each salary is restored from
     * salary2; when unchecked, it is set to 0. Each setText fires that row's salary watcher, so
     * the totals are recomputed once per row.
     */
    private void setSalary()
    {
        if (layout_add_row.getChildCount() > 0)
        {
            for (int i = 0; i < layout_add_row.getChildCount(); i++)
            {
                View nNew = layout_add_row.getChildAt(i);
                EditText salary = nNew.findViewById(R.id.salary);
                TextView salary2 = nNew.findViewById(R.id.salary2);
                LinearLayout row_salary_layout = nNew.findViewById(R.id.salary_layout);
                LinearLayout sub_total_layout = nNew.findViewById(R.id.sub_total_layout);

                if (cb_salary.isChecked())
                {
                    row_salary_layout.setVisibility(View.VISIBLE);
                    salary.setText(salary2.getText().toString());
                } else
                {
                    row_salary_layout.setVisibility(View.GONE);
                    salary.setText("0");
                }

                if (cb_salary.isChecked() & cb_bonus.isChecked())
                {
                    sub_total_layout.setVisibility(View.VISIBLE);
                } else
                {
                    sub_total_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recomputes every row's bonus as salary2 times the percent divided by 100; for example, 20000
     * at 2.5 gives 500.0. Because the base is salary2, edits to a row's salary do not change its
     * bonus. Each write fires the row's bonus watcher and a full recalculation, and nothing
     * happens when there are no rows.
     */
    private void setBonus()
    {
        if (layout_add_row.getChildCount() > 0)
        {
            percent = percent_bonus.getText().toString().trim();

            if (percent.equals(".") | percent.equals(""))
            {
                percent = "0";
            }

            for (int i = 0; i < layout_add_row.getChildCount(); i++)
            {
                View nNew = layout_add_row.getChildAt(i);
                TextView salary2 = nNew.findViewById(R.id.salary2);
                EditText bonus = nNew.findViewById(R.id.bonus);
                LinearLayout row_bonus_layout = nNew.findViewById(R.id.bonus_layout);

                bonus.setText("" + ((Double.parseDouble(salary2.getText().toString().trim()) * Double.parseDouble(percent)) / 100));

                if (cb_bonus.isChecked())
                {
                    row_bonus_layout.setVisibility(View.VISIBLE);
                } else
                {
                    row_bonus_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * The empty list created first is replaced at once by the database result. The adapter gets
     * that same list object, which the add button later iterates.
     */
    private void fetchAutoEmployeeList()
    {
        employeeList = new ArrayList<>();
        employeeList = mySQLiteHelper.fetchAutoEmployeeList();

        adapter = new CustomerAutoAdapter(this, employeeList);
        auto_employee_name.setAdapter(adapter);
    }

    private void fetchAutoBankAccountList()
    {
        bankAccountList = new ArrayList<>();
        bankAccountList = mySQLiteHelper.fetchBankAccountList();

        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
    }

    /**
     * Sets the default locale and the resources' configuration to the given language code, then
     * saves it under "lang" so loadLocale can reapply it.
     */
    public void setLocale(String localeName)
    {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        resources.updateConfiguration(configuration,
                resources.getDisplayMetrics());

        sp_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_settings.edit();
        editor.putString("lang", localeName);
        editor.apply();
    }

    /**
     * Reads the saved language, or "bn" when none is stored, and applies it through setLocale,
     * which saves it again.
     */
    public void loadLocale()
    {
        sp_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lang = sp_settings.getString("lang", "bn");
        setLocale(lang);
    }

    /**
     * After a configuration change, the saved language is reapplied through loadLocale on the
     * static MainActivity.instance rather than on this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }
}
