/*
 * Menu screen whose click handlers, bound through their View parameter, open the app's other
 * feature screens, most by starting an activity with no extras. At creation it reads the user type
 * and permission string from the "userInfo" preferences. It uses them to show or hide the admin
 * section and to gate the salary screen. The stored language is applied before the layout is
 * inflated.
 */
package com.teldano.hishaab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class MoreActivity extends AppCompatActivity {

    private Intent intent;
    /**
     * Both are read once in onCreate and default to "user" and "0" when "userInfo" has no entry.
     */
    private String user_type,permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
        SharedPreferences sharedPreferences_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        user_type=sharedPreferences_info.getString("user_type", "user");
        permissions=sharedPreferences_info.getString("permissions","0");
        setContentView(R.layout.activity_more);
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        LinearLayout layout=findViewById(R.id.admin_layout_1);
        
        // Only the exact type "admin" shows admin_layout_1; every other value hides it.
        if (user_type.equals("admin")){
            layout.setVisibility(View.VISIBLE);
        }
        else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * These three handlers open the same InitialActivity and differ only in the "initials" extra:
     * "type", "brand" or "category".
     */
    public void go_to_mng_type(View view) {
        intent=new Intent(this,InitialActivity.class);
        intent.putExtra("initials","type");
        startActivity(intent);
    }
    public void go_to_mng_brand(View view) {
        intent=new Intent(this, InitialActivity.class);
        intent.putExtra("initials","brand");
        startActivity(intent);
    }
    public void go_to_mng_category(View view) {
        intent=new Intent(this,InitialActivity.class);
        intent.putExtra("initials","category");
        startActivity(intent);
    }
    public void go_to_sales_return(View view) {
        intent=new Intent(this,SalesReturnActivity.class);
        startActivity(intent);
    }

    public void go_to_purchase(View view) {
        intent=new Intent(this,PurchaseActivity.class);
        startActivity(intent);
    }

    public void go_to_purchase_return(View view) {
        intent=new Intent(this,PurchaseReturnActivity.class);
        startActivity(intent);
    }

    public void go_to_supplier(View view) {
        intent=new Intent(this,SupplierActivity.class);
        startActivity(intent);
    }

    public void go_to_lender(View view) {
        intent=new Intent(this,LenderActivity.class);
        startActivity(intent);
    }

    public void go_to_reject(View view) {
        intent=new Intent(this,RejectActivity.class);
        startActivity(intent);
    }

    public void go_to_statement(View view) {
        intent=new Intent(this,StatementActivity.class);
        startActivity(intent);
    }

    public void go_to_report(View view) {
        intent=new Intent(this,ReportActivity.class);
        startActivity(intent);
    }
    public void go_to_backup(View view) {
        intent=new Intent(this,BackUpActivity.class);
        startActivity(intent);
    }

    public void go_to_history(View view) {
        intent=new Intent(this,HistoryActivity.class);
        startActivity(intent);
    }

    public void go_to_bank(View view) {
        intent=new Intent(this,BankActivity.class);
        startActivity(intent);
    }

    public void go_to_salary(View view) {
        // The single | evaluates both sides. Access is granted to admins, or when the permission
        // string contains the character 6 anywhere, e.g. "1,6" or "16". Otherwise the tap does
        // nothing and shows no message.
        if (user_type.equals("admin")|permissions.contains("6")){
            intent=new Intent(this, SalaryActivity.class);
            intent.putExtra("type","list");
            startActivity(intent);
        }
    }

    public void go_to_reference(View view) {
        intent=new Intent(this,ReferenceActivity.class);
        startActivity(intent);
    }

    public void go_to_employee(View view) {
        intent=new Intent(this,EmployeeActivity.class);
        startActivity(intent);
    }

    public void go_to_owner_transaction(View view) {
        intent=new Intent(this,OwnerTransaction.class);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the stored locale through MainActivity's static instance, which must be
        // non-null whenever this activity receives a configuration change.
        MainActivity.instance.loadLocale();
    }

    public void go_to_recharge(View view) {
        intent=new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }

    public void go_to_user_manual(View view) {
        intent=new Intent(this,UserManual.class);
        startActivity(intent);
    }

    public void go_to_sms(View view) {
        intent=new Intent(this, SmsActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the process default locale and this activity's resource configuration, and saves the
     * code under "lang" in "settings" so other screens load the same language.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Called before setContentView in onCreate so the layout inflates in the saved language;
     * setLocale writes the value back unchanged.
     */
    public void loadLocale() {
        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        String langPref = sharedPreferences.getString("lang", "bn"); // Default to Bengali
        setLocale(langPref);
    }

}
