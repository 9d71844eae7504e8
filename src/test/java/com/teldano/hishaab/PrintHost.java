/*
 * Replaces, under Robolectric, the native PDF writer, the PDF reader and the print spooler, so
 * printing can run on the host. Writer records each started page's size and hands out a
 * bitmap-backed canvas that it also adds to drawnPages. writeTo then emits a minimal PDF whose
 * page objects carry only a MediaBox, so drawn content stays on the recorded canvases. Reader
 * recovers page sizes from those MediaBox entries. Spooler calls the adapter's start, layout,
 * write and finish in that order on the calling thread, then appends what was written to spooled.
 */
package com.teldano.hishaab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-ins, for tests only, for what Robolectric lacks on the print path: the native PDF writer
 * (pages are drawn on canvases that the host records, and the file holds each page with its size), the
 * PDF reader (page sizes from the MediaBox of each page) and the print spooler (it lays out and writes
 * the document to a file).
 */
final class PrintHost {
    private PrintHost() {
    }

    /** What the spooler received: the document's bytes, its attributes and the job's name. */
    static final class Spooled {
        final String name;
        final PrintAttributes attributes;
        final byte[] document;

        Spooled(String name, PrintAttributes attributes, byte[] document) {
            this.name = name;
            this.attributes = attributes;
            this.document = document;
        }
    }

    /**
     * Shared by every print job and document in the process. Entries are appended here and never
     * removed.
     */
    static final List<Spooled> spooled = new ArrayList<>();
    static final List<Canvas> drawnPages = new ArrayList<>();

    @Implements(PdfDocument.class)
    public static class Writer {
        /**
         * Pages of this one document in start order. writeTo numbers them from object 3.
         */
        private final List<PdfDocument.PageInfo> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // The page's width and height in points become the bitmap's size in pixels, one pixel
            // per point.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            pages.add(info);
            drawnPages.add(canvas);
            // Page's constructor is not public, so it is called by reflection with this canvas and
            // info.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        /**
         * Nothing to flush: the canvas stays in drawnPages as it is.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            // Object 1 is the catalog and object 2 the page tree, so pages are objects 3, 4 and
            // on. Two pages give "3 0 R 4 0 R ".
            for (int i = 0; i < pages.size(); i++) kids.append(3 + i).append(" 0 R ");
            object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
            object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
            for (PdfDocument.PageInfo page : pages)
                object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.getPageWidth() + " " + page.getPageHeight() + "] >>");
            // Every character written is ASCII, so the builder's length equals the byte offset.
            // After "%PDF-1.4\n" the first object starts at byte 9.
            int xref = pdf.length();
            // The entry count is one more than the number of objects, for the free entry 0 written
            // next.
            pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
            // Each entry is exactly 20 bytes: ten offset digits, a space, five generation digits,
            // a space, the n flag, a space and a newline.
            for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
            pdf.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }

        private static void object(StringBuilder pdf, List<Integer> offsets, String body) {
            // The offset is taken before appending, and the object number is the list size after
            // adding, so objects are numbered 1, 2, 3 in call order.
            offsets.add(pdf.length());
            pdf.append(offsets.size()).append(" 0 obj\n").append(body).append("\nendobj\n");
        }
    }

    @Implements(PdfRenderer.class)
    public static class Reader {
        @RealObject
        private PdfRenderer renderer;
        private final List<int[]> sizes = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            byte[] pdf;
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                pdf = in.readAllBytes();
            }
            // Only MediaBox entries starting at 0 0 with integer sizes match, which is the form
            // Writer writes. ISO-8859-1 maps each byte to one char, so any bytes decode.
            Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
            while (box.find()) sizes.add(new int[]{Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
            // A file with no matching MediaBox is rejected as unreadable.
            if (sizes.isEmpty()) throw new IOException("not a PDF");
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // PdfRenderer.Page is built by reflection, then its private width and height fields
            // are set from the parsed sizes. An index past the page count throws from the list.
            PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
            ReflectionHelpers.setField(page, "mWidth", sizes.get(index)[0]);
            ReflectionHelpers.setField(page, "mHeight", sizes.get(index)[1]);
            return page;
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ReaderPage {
        /**
         * Skips the real page constructor, so no native page is opened.
         */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PrintManager.class)
    public static class Spooler {
        @RealObject
        private PrintManager manager;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) throws IOException {
            File file = File.createTempFile("spooled", ".pdf");
            // A one-element array, so the anonymous callback can record that writing finished.
            boolean[] written = {false};
            adapter.onStart();
            // Null old attributes mark a first layout. The layout callback's result is ignored,
            // and writing follows at once.
            adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                }
            }, new Bundle());
            // MODE_TRUNCATE empties the temp file, and the try closes the descriptor before the
            // file is read back.
            try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE)) {
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // The flag is read once, after onFinish, so an adapter that reports
                        // completion later leaves the job marked failed.
                        written[0] = true;
                    }
                });
            }
            adapter.onFinish();
            // The bytes are read after the descriptor is closed, so they hold everything the
            // adapter wrote.
            spooled.add(new Spooled(name, attributes, Files.readAllBytes(file.toPath())));
            PrintJobInfo info = new PrintJobInfo();
            info.setLabel(name);
            info.setAttributes(attributes);
            info.setState(written[0] ? PrintJobInfo.STATE_COMPLETED : PrintJobInfo.STATE_FAILED);
            // PrintJob's constructor is not public, so the job is built by reflection from this
            // info and the real manager.
            return ReflectionHelpers.callConstructor(PrintJob.class,
                    ClassParameter.from(PrintJobInfo.class, info), ClassParameter.from(PrintManager.class, manager));
        }
    }
}
