/*
 * Shared helpers for number, date and phone formatting, mobile-number checks, cache clearing, app
 * language and a progress dialog. Most methods are static and build their formats on each call, so
 * month names and symbols follow whatever default locale is current. Several static methods read
 * the saved language from the "settings" preferences, switch to a fixed language, format, and then
 * switch back. Each switch also rewrites the "lang" preference. An instance holds a context, a
 * "settings" editor and the current progress dialog, so show and dismiss calls must go through the
 * same instance.
 */
package HelperClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.teldano.hishaab.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainHelper {

    private Context context;
    private SharedPreferences sp_info;
    private SharedPreferences.Editor ed_settings;
    private SharedPreferences sp_settings;
    /**
     * Holds the dialog last created by showProgressDialog. It stays null until the first show, and
     * dismissProgressDialog works on it.
     */
    private AlertDialog progressDialog;

    /**
     * Opens the "userInfo" and "settings" preference files. It keeps one editor on "settings",
     * which the instance setLocale reuses for every language change.
     */
    public MainHelper(Context context) {
        this.context = context;
        sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        ed_settings = sp_settings.edit();
    }

    /**
     * Deletes the whole cache directory recursively, including the directory itself. Any
     * exception, such as a NullPointerException from deleteDir, is printed and swallowed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first: children go before their parent, because a directory must be empty
     * before delete succeeds. It returns false as soon as one child fails and leaves the rest in
     * place. A plain file skips the loop and is deleted directly. If list() returns null,
     * requireNonNull throws instead of returning.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (String child : Objects.requireNonNull(dir.list())) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return Objects.requireNonNull(dir).delete();
    }

    public static String formatter(String type, int placing, String input) {

        String output = null;

        // The "Max" variants use "00" before the decimal point, which forces at least two integer
        // digits, so 5 formats as "05".
        NumberFormat noDecimalNormal = new DecimalFormat("#,##,##,##,##0");
        NumberFormat noDecimalMax = new DecimalFormat("#,##,##,##,#00");

        //Formatters set for indian number pattern
        NumberFormat singleDecimalNormal = new DecimalFormat("#,##,##,##,##0.0");
        NumberFormat singleDecimalMax = new DecimalFormat("#,##,##,##,#00.0");

        NumberFormat doubleDecimalNormal = new DecimalFormat("#,##,##,##,##0.00");
        NumberFormat doubleDecimalMax = new DecimalFormat("#,##,##,##,#00.00");

        switch (type) {
            // "special" picks decimals by whether the value has a fraction. With placing 1, "12.5"
            // gives "12.5" and "12" gives "12". With placing 2, "7.25" gives "7.25" but "7" gives
            // "07", because whole numbers use the two-digit Max pattern.
            case "special": {
                switch (placing) {
                    case 1:
                        output = ((Double.parseDouble(input) % 1) != 0) ? singleDecimalNormal.format(Double.parseDouble(input)) : noDecimalNormal.format(Double.parseDouble(input));
                        break;
                    case 2:
                        output = ((Double.parseDouble(input) % 1) != 0) ? doubleDecimalNormal.format(Double.parseDouble(input)) : noDecimalMax.format(Double.parseDouble(input));
                        break;
                }
                break;
            }
            // "regular" always uses the chosen pattern: -2 and -1 give no decimals, 1 and 2 give
            // fixed decimals, and 11 and 22 give fixed decimals with at least two integer digits.
            // DecimalFormat rounds half-even, so "2.25" with placing 1 gives "2.2".
            case "regular": {
                switch (placing) {
                    case -2:
                        output = noDecimalMax.format(Double.parseDouble(input));
                        break;
                    case -1:
                        output = noDecimalNormal.format(Double.parseDouble(input));
                        break;
                    case 1:
                        output = singleDecimalNormal.format(Double.parseDouble(input));
                        break;
                    case 2:
                        output = doubleDecimalNormal.format(Double.parseDouble(input));
                        break;
                    case 11:
                        output = singleDecimalMax.format(Double.parseDouble(input));
                        break;
                    case 22:
                        output = doubleDecimalMax.format(Double.parseDouble(input));
                }
                break;
            }
        }
        // Stays null when type or placing matches no case. Non-numeric input throws
        // NumberFormatException from parseDouble before this point.
        return output;
    }

    public static String plainFormatter(String input) {
        // Drops every fraction digit and adds no grouping separators. The value is rounded
        // half-even, so "2.5" gives "2" and "3.5" gives "4".
        NumberFormat plainFormat = new DecimalFormat("#########0");
        return plainFormat.format(Double.parseDouble(input));
    }


    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "dd MMMM yyyy", with the month name taken from the current
     * default locale. It returns an empty string when the input does not parse.
     */
    public static String dateFormatter(String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat obj2 = new SimpleDateFormat("dd MMMM yyyy");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }
        return output;

    }

    /**
     * Same as dateFormatter, but the input has only the date part, "yyyy-MM-dd".
     */
    public static String DateFormatter(String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat obj2 = new SimpleDateFormat("dd MMMM yyyy");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }
        return output;

    }

    /**
     * Formats as "dd-MM-yy" while the "bn" locale is active, then restores the saved language. The
     * formats are created after the switch, so they use that locale. It returns null, not an empty
     * string, when parsing fails.
     */
    public static String dateForSms(Context context, String input) {

        SharedPreferences sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String previous_lang = sp_settings.getString("lang","bn");
        setLocale(context,"bn");

        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat obj2 = new SimpleDateFormat("dd-MM-yy");
        String output = null;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        setLocale(context,previous_lang);

        return output;
    }

    public static String onlyDateFormatter(String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat obj2 = new SimpleDateFormat("dd MMMM");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }
        return output;

    }

    /**
     * Reads "yyyy-MM" and writes the full month name followed by the year.
     */
    public static String MonthFormatter(String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat obj2 = new SimpleDateFormat("MMMM yyyy");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }
        return output;
    }

    /**
     * Converts a 24-hour time to a 12-hour time with a marker, so hour 14 becomes "02" followed by
     * the PM marker.
     */
    public static String timeFormatter(String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat obj2 = new SimpleDateFormat("hh:mm:ss aa");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }
        return output;
    }

    public static String dateTimeFormatter(String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat obj2 = new SimpleDateFormat("dd MMMM yyyy, hh:mm:ss aa");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }
        return output;
    }

    /**
     * Formats under "en" so the "dd-MM-yyyy" result uses English symbols, then restores the saved
     * language.
     */
    public static String dateTimeToDateFormatter(Context context, String input) {

        SharedPreferences sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String previous_lang = sp_settings.getString("lang","bn");
        setLocale(context,"en");

        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat obj2 = new SimpleDateFormat("dd-MM-yyyy");
        String output;
        try {
            output = obj2.format(Objects.requireNonNull(obj1.parse(input)));
        } catch (ParseException e) {
            e.printStackTrace();
            output = "";
        }

        setLocale(context,previous_lang);

        return output;
    }

    /**
     * Measures from the current "created_at" time, so the result does not depend on which date
     * comes first. TimeUnit.convert truncates, so 36 hours gives 1 day. It returns 0 if the input
     * fails to parse.
     */
    public static long dateTimeDiffInDays(Context context, String input) {
        SimpleDateFormat obj1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;

        try {
            Date d1 = obj1.parse(input);
            long diffInMilli = Math.abs(Objects.requireNonNull(obj1.parse(get_now(context, "created_at"))).getTime() - Objects.requireNonNull(d1).getTime());
            diff = TimeUnit.DAYS.convert(diffInMilli, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * The type keys are case-sensitive: "date" gives "dd-MM-yyyy" and "Date" gives "yyyy-MM-dd".
     * An unknown type returns an empty string. All formats are built while "en" is active, so
     * stored and compared timestamps come out the same whatever language the user picked.
     */
    public static String get_now(Context context, String type) {

        SharedPreferences sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String previous_lang = sp_settings.getString("lang","bn");
        setLocale(context,"en");

        SimpleDateFormat dateFormat_ca = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat_dt = new SimpleDateFormat("dd MMMM yyyy, hh:mm:ss aa");
        SimpleDateFormat dateFormat_d = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat dateFormat_t = new SimpleDateFormat("hh:mm:ss aa");
        SimpleDateFormat dateFormat_date = new SimpleDateFormat("yyyy-MM-dd");
        Date d = Calendar.getInstance().getTime();
        String s = "";

        switch (type) {
            case "dateTime": {
                s = dateFormat_dt.format(d);
                break;
            }
            case "created_at": {
                s = dateFormat_ca.format(d);
                break;
            }
            case "date": {
                s = dateFormat_d.format(d);
                break;
            }
            case "Date": {
                s = dateFormat_date.format(d);
                break;
            }
            case "time": {
                s = dateFormat_t.format(d);
                break;
            }
        }

        setLocale(context,previous_lang);


        return s;
    }


    /**
     * Changes the JVM default locale and the resources configuration, then saves the language
     * under "lang". apply() writes it asynchronously. Callers that switch temporarily must call
     * this again to restore, which also writes the preference again.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("lang", language);
        ed.apply();
    }

    public static String isValidMobileNumber(String number, SwitchCompat switchCompat) {

        // Removes whitespace and hyphens first, so "017 1234-5678" becomes "01712345678".
        String cleanNumber = number.replaceAll("[\\s-]+", "");

        // Allows an optional "+88" or "0088" prefix, then "01", one digit from 3 to 9, and exactly
        // eight more digits: 11 local digits in all.
        String mobileRegex = "^(\\+88|0088)?(01)[3456789]{1}(\\d){8}$";

        Pattern mobilePattern = Pattern.compile(mobileRegex);

        Matcher mobileMatcher = mobilePattern.matcher(cleanNumber);

        int status = 0;
        // The non-short-circuit & always calls isChecked. The result is "2" only when the number
        // matches and the switch is on, otherwise "0".
        if (mobileMatcher.matches() & switchCompat.isChecked()) {
            status = 2;
        }

        return String.valueOf(status);
    }

    public static boolean isValidMobileForSms(String input_string) {
        String cleanNumber = input_string.replaceAll("[\\s-]+", "");
        String mobileRegex = "^(\\+88|0088)?(01)[3456789]{1}(\\d){8}$";

        Pattern mobilePattern = Pattern.compile(mobileRegex);
        Matcher mobileMatcher = mobilePattern.matcher(cleanNumber);

        return mobileMatcher.matches();

    }
    public static String formatUrlString(String input_string){
        String decoded = null;
        try {
            decoded = URLDecoder.decode(input_string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // After URL decoding, any literal "%0A" still left, such as from a double-encoded "%250A",
        // is turned into a real newline.
        return decoded.replace("%0A","\n");
    }

    public static String formatForEdittext(Context context, String input) {

        SharedPreferences sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String previous_lang = sp_settings.getString("lang","bn");
        setLocale(context,"en");

        // Uses no grouping separators, so the text can be parsed back from an edit field.
        // "1234.56" gives "1234.6" and "1500" gives "1500".
        NumberFormat formatter = new DecimalFormat("####0");
        NumberFormat formatterWithDec = new DecimalFormat("####0.0");
        String output = (Double.parseDouble(input) % 1) != 0 ? formatterWithDec.format(Double.parseDouble(input)) : formatter.format(Double.parseDouble(input));

        setLocale(context,previous_lang);

        return output;
    }

    public static String formatPhoneNumber(Context context, String s) {

        SharedPreferences sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lang = sp_settings.getString("lang", "bn");

        char[] ch = s.toCharArray();
        StringBuilder finalOutput = new StringBuilder();
        // Character.getNumericValue gives the value of any Unicode digit, so '7' becomes 7 + 2534
        // = 2541 as a char. Characters that are not digits pass through unchanged.
        for (char c : ch) {
            if (Character.isDigit(c)) {
                // shift the digit into the Bengali digit block
                int number = Character.getNumericValue(c) + 2534;
                char numberChar = (char) number;
                finalOutput.append(numberChar);
            } else {
                finalOutput.append(c);
            }
        }
        // The conversion always runs, but the converted text is returned only when the saved
        // language is "bn". Otherwise the input comes back as it was.
        if (lang.equals("bn")) {
            return finalOutput.toString();
        } else {
            return s;
        }

    }

    /**
     * Builds a dialog that cannot be cancelled, using the custom layout with the given message.
     */
    public void showProgressDialog(String msg) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        View dialogView= LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog,null);
        TextView message=dialogView.findViewById(R.id.message);
        message.setText(msg);
        builder.setView(dialogView);
        builder.setCancelable(false);
        // A dialog that is still showing is dismissed before the field is replaced, so no earlier
        // dialog is left on screen without a reference.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = builder.create();
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * The catch also covers a call made before any showProgressDialog, when the field is still
     * null.
     */
    public void dismissProgressDialog() {
        try {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same as the static setLocale, but it saves through the editor held by this instance.
     */
    public void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        ed_settings.putString("lang", language);
        ed_settings.apply();
    }

    /**
     * Re-applies the saved language, defaulting to "bn", and writes it back as it goes.
     */
    public void loadLocale() {
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }
}
