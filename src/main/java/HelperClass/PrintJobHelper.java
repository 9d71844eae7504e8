/*
 * Sends an existing PDF file to the Android print framework. Before printing, it opens the file
 * with PdfRenderer to read the first page's size, and it chooses landscape or portrait media from
 * that. A PrintDocumentAdapter answers layout with document info whose page count is unknown. It
 * answers write by copying the file's bytes unchanged into the descriptor the system provides.
 */
package HelperClass;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.Toast;

import com.teldano.hishaab.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintJobHelper {
    private final Context context;

    public PrintJobHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the print service is unavailable or the file cannot be opened for
     * rendering.
     */
    public void printPDF(File file) {

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        if (printManager != null) {

            String jobName = context.getString(R.string.app_name) + " Document";

            PrintDocumentAdapter pda = new PrintDocumentAdapter() {

                @Override
                public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                    if (cancellationSignal.isCanceled()) {
                        layoutResultCallback.onLayoutCancelled();
                        return;
                    }

                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("hishaab.pdf")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

                    // Reports the layout as changed whenever the new attributes object is a
                    // different reference from the old one.
                    layoutResultCallback.onLayoutFinished(pdi, printAttributes1 != printAttributes);
                }
                @Override
                public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                    // Copies in 1 KB chunks and reports all pages as written. Any exception,
                    // including a missing file, is sent back as the failure message.
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buf)) != -1) {
                            out.write(buf, 0, bytesRead);
                        }
                        writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (Exception e) {
                        writeResultCallback.onWriteFailed(e.getMessage());
                    }
                }
            };

            PdfRenderer renderer = null;
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Only the first page decides orientation. The page and the renderer are closed before
            // printing starts.
            PdfRenderer.Page firstPage = renderer.openPage(0);

            int pageWidth = firstPage.getWidth();
            int pageHeight = firstPage.getHeight();

            firstPage.close();
            renderer.close();

            // A square page counts as portrait.
            boolean isLandscape = pageWidth > pageHeight;

            // Requests 300 dpi and no margins, so the PDF's own layout is kept.
            PrintAttributes.Builder builder=new PrintAttributes.Builder()
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS);

            if(isLandscape)
                builder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE);
            else
                builder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);

            PrintAttributes attributes = builder.build();

            PrintJob printJob = printManager.print(jobName, pda, attributes);

            // The status is read right after print returns, so a toast appears only if the job has
            // already completed or failed by then.
            if (printJob.isCompleted()) {
                Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
            } else if (printJob.isFailed()) {
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
