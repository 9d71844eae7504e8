package com.teldano.hishaab;

import HelperClass.BitmapCreator;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints the invoice, challan or payment receipt that BitmapCreator draws for the transaction in
 * the extras (trans_type, type, id_trans, trans_id) on a bonded Bluetooth printer, over an RFCOMM
 * socket. The paper size is the user_printer code chosen in SettingsActivity ("2" two inch, "3"
 * two inch plus), which BitmapCreator takes as its paper_size. Callers reach this screen only after
 * BluetoothHelper.isPrinterConnected() found Bluetooth on and a device bonded.
 */
public class BluetoothActivity extends AppCompatActivity {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private TextView status;
    private Button print;
    private Bitmap bitmap;
    private BluetoothDevice printer;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        status = findViewById(R.id.status);
        print = findViewById(R.id.print);

        String trans_type = getIntent().getStringExtra("trans_type");
        String type = getIntent().getStringExtra("type");
        String id_trans = getIntent().getStringExtra("id_trans");
        String trans_id = getIntent().getStringExtra("trans_id");
        String paper_size = getSharedPreferences("userInfo", 0).getString("user_printer", "0");

        // Same arguments as the share buttons of DetailsActivity and PaymentAdapter.
        BitmapCreator bitmapCreator = new BitmapCreator(this, trans_type, type, id_trans, trans_id);
        switch (type) {
            case "payment":
                bitmap = bitmapCreator.drawPaymentText(paper_size, 250);
                break;
            case "challan":
                bitmap = bitmapCreator.drawChallanText(paper_size, 250);
                break;
            default:
                bitmap = bitmapCreator.drawInvoiceText(paper_size, 250);
                break;
        }

        printer = findPrinter();
        status.setText(printer == null ? getString(R.string.failure) : printer.getName());
        print.setEnabled(printer != null);
        print.setOnClickListener(v -> {
            print.setEnabled(false);
            status.setText(R.string.please_wait);
            new Thread(this::printBitmap).start();
        });
    }

    /**
     * Settings stores only the paper size, not a device, so the first bonded device of the
     * printer (imaging) class is used, or else the first bonded device, which is what
     * BluetoothHelper counts as a connected printer.
     */
    @SuppressLint("MissingPermission")
    private BluetoothDevice findPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        BluetoothDevice first = null;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (first == null) first = device;
            BluetoothClass btClass = device.getBluetoothClass();
            if (btClass != null && btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                return device;
            }
        }
        return first;
    }

    /**
     * Runs off the main thread: connecting blocks until the printer answers or fails.
     */
    @SuppressLint("MissingPermission")
    private void printBitmap() {
        boolean success;
        BluetoothSocket socket = null;
        try {
            socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(toEscPos(bitmap));
            outputStream.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if (socket != null) socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final boolean printed = success;
        runOnUiThread(() -> {
            status.setText(printed ? R.string.successful : R.string.failure);
            print.setEnabled(true);
        });
    }

    /**
     * ESC @ (initialise), the bitmap as one GS v 0 raster image with a pixel printed wherever it
     * is darker than mid grey, then a few line feeds so the receipt clears the cutter.
     */
    private static byte[] toEscPos(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write('@');
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(widthBytes & 0xFF);
        out.write((widthBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width) {
                        int pixel = bitmap.getPixel(x, y);
                        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (luminance < 128) b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        out.write('\n');
        out.write('\n');
        out.write('\n');
        return out.toByteArray();
    }
}
