/*
 * Checks that Bluetooth is on and that at least one device is paired, prompting the user whenever
 * either check fails. isPrinterConnected runs isEnableBluetooth first and then isPrinterPaired.
 * Each step that cannot confirm its condition asks for the version-specific runtime permission, or
 * opens a system screen, and then returns false. A false result can therefore mean a prompt is on
 * screen, and true comes only from a later call made after the user has acted. Both prompting
 * paths cast the context to Activity.
 */
package HelperClass;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothHelper {
    private static final int REQUEST_BLUETOOTH_PERMISSION = 1;
    private static final int REQUEST_CODE_PERMISSION_BLUETOOTH = 1;
    /**
     * Reassigned from getDefaultAdapter on every check, so the constructor's value is only a
     * starting point; it is null on hardware without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter;
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private SharedPreferences sp_settings;
    private SharedPreferences.Editor ed_settings;

    private final Context context;

    /**
     * The context must be an Activity: permission requests cast it outside any try block, so
     * another Context type throws ClassCastException there.
     */
    public BluetoothHelper(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        sp_settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        ed_settings = sp_settings.edit();
    }

    /**
     * Bluetooth state is checked first, and when it fails the pairing check and its settings
     * prompt are skipped, so one call shows at most one prompt.
     */
    public boolean isPrinterConnected() {
        if (!isEnableBluetooth()) {
            return false;
        }

        if (!isPrinterPaired()) {
            return false;
        }

        return true;
    }


    // checks that at least one device is paired, opening the Bluetooth settings otherwise
    private boolean isPrinterPaired() {
        // Android 12 (API level S) and later need the BLUETOOTH_CONNECT runtime permission to read
        // bonded devices; older versions use BLUETOOTH_ADMIN here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                // Returns at once; the user's answer reaches the activity's permission callback,
                // not this method.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, REQUEST_BLUETOOTH_PERMISSION);
                return false;
            }
            if (pairedBtCount()) {
                return true;
            }

            // Nothing is paired, so the system Bluetooth settings are opened for the user to pair
            // a device; a failure to start them is printed, and the method still returns false.
            try {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                ((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
                return false;
            }
            if (pairedBtCount()) {
                return true;
            }

            try {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                ((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    // returns whether any Bluetooth device is paired
    private boolean pairedBtCount() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Not null-checked: isPrinterConnected reaches this only after isEnableBluetooth has seen
        // a non-null adapter.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<String> pairedBT = new ArrayList<>();

        for (BluetoothDevice bt : pairedDevices) {
            pairedBT.add(bt.getName());
        }

        // One bonded device gives a size of 1, which is true; an empty bond set gives false.
        return pairedBT.size() > 0;
    }

    //for checking the location permission
    private boolean isLocationPermitted() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION_BLUETOOTH);
            return false;
        } else {
            return true;
        }
    }

    //for enabling the bluetooth
    private boolean isEnableBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the device has no Bluetooth, which is reported with a
        // toast.
        if (bluetoothAdapter == null) {
            Toast.makeText(context, "Bluetooth is not supported on this device", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The adapter is off, so the system is asked to turn it on, but only once the
        // version-specific permission is granted, because launching that request needs it.
        if (!bluetoothAdapter.isEnabled()) {
            try {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, REQUEST_BLUETOOTH_PERMISSION);
                        return false;
                    }
                    ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
                } else {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
                        return false;
                    }

                    ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Still false after launching the request, because the adapter turns on later, only if
            // the user accepts.
            return false;
        }
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
