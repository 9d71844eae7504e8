package HelperClass;

import ModelClass.ItemModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds receipt bitmaps (invoice, challan and payment) for one transaction. The constructor loads
 * all text and numbers once. Each draw method gets its height from the matching get*Height method
 * first, because a bitmap's size is fixed once it is created.
 */
public class BitmapCreator {
    private final Context context;

    private String trans_id, trans_type, id_trans;

    // lang = language from settings, the others are labels that depend on the transaction type
    private String lang, paymentType, from_return, oBalanceType, nBalanceType, totalPayment;
    // Fetched related data from transaction
    private String subTotal, total, transport, labourCost, interest, discount, paidAmount;
    private String agent_mobile1, agent_mobile2, user_name, agent_name, agent_address, agent_upazila, agent_district;
    // Variable for database interaction, and to get settings and agent info
    private SharedPreferences sp_settings, sp_info;
    private MySQLiteHelper mySQLiteHelper;
    private List<ItemModel> itemList;
    // Customer data, balances and note of the transaction
    private String trans_date_time, for_name, for_address, for_mobile, oBalance, nBalance, note;

    private int paperHeight = 0;

    /**
     * Reads settings and agent details from SharedPreferences, then loads the transaction row and
     * its items. A missing preference key comes back as "0".
     */
    public BitmapCreator(Context context, String type, String language, String id_trans, String trans_id){
        this.context = context;

        this.trans_type = type;
        this.id_trans = id_trans;
        this.trans_id = trans_id;

        // Opening database
        mySQLiteHelper = new MySQLiteHelper(context);
        sp_info = context.getSharedPreferences("userInfo", 0);
        sp_settings = context.getSharedPreferences("settings", 0);

        // Any language value other than "bn" selects the English agent fields.
        lang = sp_settings.getString("lang","bn");
        agent_mobile1 = sp_info.getString("agent_mobile1","0");
        agent_mobile2 = sp_info.getString("agent_mobile2","0");

        // Bangla or English agent info, based on the language setting
        if (lang.equals("bn")){
            user_name = sp_info.getString("user_name_bn","0");
            agent_name = sp_info.getString("agent_name_bn","0");
            agent_address = sp_info.getString("agent_address_bn","0");
            agent_upazila = sp_info.getString("agent_upazila_bn","0");
            agent_district = sp_info.getString("agent_district_bn","0");
        } else {
            user_name = sp_info.getString("user_name","0");
            agent_name = sp_info.getString("agent_name","0");
            agent_address = sp_info.getString("agent_address","0");
            agent_upazila = sp_info.getString("agent_upazila","0");
            agent_district = sp_info.getString("agent_district","0");
        }

        // Only these four type strings set the labels. totalPayment is set only for the two
        // payment types, and drawPaymentText is the only method that prints it. Only SalesReturn
        // adds the "(return)" suffix shown after the document number.
        switch (trans_type) {
            case "CR_Payment":
                paymentType = context.getString(R.string.cash_receive);
                totalPayment = context.getString(R.string.total_receive);
                from_return = "";
                break;
            case "CP_Payment":
                paymentType = context.getString(R.string.cash_payment);
                totalPayment = context.getString(R.string.total_payment);
                from_return = "";
                break;
            case "SalesReturn":
                paymentType = context.getString(R.string.cash_payment);
                from_return = " ("+context.getString(R.string.return_only)+")";
                break;
            case "Sales":
                paymentType = context.getString(R.string.cash_receive);
                from_return = "";
                break;
        }

        // Get Transaction record for current printing, from database
        Cursor cursor = mySQLiteHelper.fetchTransaction(id_trans,trans_id);
        // With no matching row, every field below stays null, and the balance parse after the loop
        // throws. With several rows, the last row's values overwrite the earlier ones.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                subTotal = cursor.getString(cursor.getColumnIndex("trans_sub_total"));
                total = cursor.getString(cursor.getColumnIndex("trans_total"));
                transport = cursor.getString(cursor.getColumnIndex("trans_transport"));
                labourCost = cursor.getString(cursor.getColumnIndex("trans_labour"));
                interest = cursor.getString(cursor.getColumnIndex("trans_interest"));
                discount = cursor.getString(cursor.getColumnIndex("trans_discount"));
                paidAmount = cursor.getString(cursor.getColumnIndex("trans_paid_amount"));
                trans_date_time = cursor.getString(cursor.getColumnIndex("trans_date_time"));
                for_name = cursor.getString(cursor.getColumnIndex("trans_for_name"));
                for_address = cursor.getString(cursor.getColumnIndex("trans_for_address"));
                for_mobile = cursor.getString(cursor.getColumnIndex("trans_for_mobile"));
                oBalance = cursor.getString(cursor.getColumnIndex("trans_for_balance_old"));
                nBalance = cursor.getString(cursor.getColumnIndex("trans_for_balance_new"));
                note = cursor.getString(cursor.getColumnIndex("trans_note"));
            }
        }
        cursor.close();

        // Set Indicator "Previous  due/advance" based on its value
        if (Double.parseDouble(oBalance) < 0) {
            // A negative old balance means the customer has paid in advance. Only the absolute
            // value is kept for printing, and the label carries the sign: "-250" becomes "250.0"
            // with the previous-advance label.
            oBalanceType = context.getString(R.string.previous_advance);
            // make -ve value +ve again
            oBalance = String.valueOf(Double.parseDouble(oBalance) * -1);
        } else {
            oBalanceType = context.getString(R.string.previous_due);
        }

        // Same way, set Indicator "Total due or advance" based on its value
        if (Double.parseDouble(nBalance) < 0) {
            // Same rule for the balance after this transaction. A negative value is printed as a
            // positive amount under the total-advance label, for example "-80.5" becomes "80.5".
            nBalanceType = context.getString(R.string.total_advance);
            // make -ve value +ve again
            nBalance = String.valueOf(Double.parseDouble(nBalance) * -1);
        } else {
            nBalanceType = context.getString(R.string.total_due);
        }

        // Load Item list for a specific Invoice/Challan or something different it may be
        itemList = new ArrayList<>();
        // Items are loaded by the same two ids as the transaction row.
        itemList = mySQLiteHelper.fetchItemList(id_trans, trans_id);
    }

    /**
     * paper_size "2" selects the narrow layout and any other value selects the wide one. light is
     * the alpha used for all ink.
     */
    public Bitmap drawInvoiceText(String paper_size, int light){
        int textSize, textSize2, textSize3 = 0, constant, rightConstant, posCalc, height;
        int width; // bitmap width in pixels
        int titleSize; // text size of the agent name on top

        // Values for each paper size: "2" for the small paper, anything else for the default one
        if (paper_size.equals("2")){
            // These values are used only to draw. The height pass keeps its own copy of the size
            // table.
            width = 395;
            titleSize = 44;
            textSize = 28;
            textSize2 = 15;
            constant = 100;
            rightConstant = 385;
        } else {
            width = 590;
            titleSize = 50;
            textSize = 33;
            textSize2 = 22;
            constant = 200;
            rightConstant = 570;
        }

        // Table's column width based on total paper body width
        int pWidth = (int) (width*0.48);
        // Column widths are fractions of the paper width. At 395 px this gives product 189, rate
        // and quantity 59 each, and value 79. At 590 px it gives 283, 88 and 118. Together they
        // use 98% of the width.
        int rWidth = (int) (width*0.15);
        int vWidth = (int) (width*0.20);

        double wNew; // Variable, will be used as needed

        // Create Invoice Height for this report: For All Paper Width
        height = getInvoiceHeight(paper_size);

        // Get font from Assets, for Bangla Text
        Typeface kalpurush = Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf");

        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        // setAlpha takes 0–255. On the white background a lower value prints as lighter grey text
        // and lines.
        tp.setAlpha(light); // Print lightness as alpha

        tp.setTypeface(kalpurush);
        tp.setTextSize(titleSize);

        // Create an empty bitmap
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // The bitmap height is the measured total from the height pass. Anything drawn below it is
        // clipped rather than enlarging the bitmap.
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // A new RGB_565 bitmap has no alpha channel, so this fill is what gives the white paper.
        // Text drawn with reduced alpha blends against this white.
        myCanvas.drawPaint(paint);

        // Now calculate position of Agent/FirmName
        posCalc = 0;
        // drawText places text on its baseline, so starting at titleSize keeps the tops of the
        // tallest title glyphs inside the bitmap.
        posCalc += titleSize;

        tp.setTextAlign(Paint.Align.CENTER);

        // First find maximum possible size, where text length fit to paper width
        // textSize3 stays 0 if no size fits
        for (int j = titleSize; j > 5; j--){
            tp.setTextSize(j);
            // The width is width-10, so a single line leaves a 5 px margin on each side of the
            // centred text. The -7 line spacing only affects layouts that wrap, and this loop
            // discards those.
            StaticLayout staticLayout = new StaticLayout(agent_name, tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);

            // The largest size that renders as one line wins, searching down from titleSize to 6.
            // Sizes of 5 or below are never tried.
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        // If no size from the loop above produced a single line, textSize3 is still 0 here, or
        // still holds a value from an earlier loop, and the name is drawn at that size.
        tp.setTextSize(textSize3); // setting textSize for agent name
        myCanvas.drawText(agent_name, width/2, posCalc, tp);
        posCalc += textSize+10; // Just a gap from text to next text group

        // Also find appropriate size for user's address, so
        // That it fit to maximum possible size for current paper
        for (int j = textSize; j > 5; j--){
            tp.setTextSize(j);

            StaticLayout staticLayout = new StaticLayout(agent_address+", "+agent_upazila+", "+agent_district, tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        // textSize3 is shared between loops. If the address fits at no tested size, it keeps the
        // agent name's size from the previous loop.
        tp.setTextSize(textSize3);
        myCanvas.drawText(agent_address+", "+agent_upazila+", "+agent_district, width/2, posCalc, tp);
        // The mobile line below is drawn at textSize, not at the shrunk size chosen for the
        // address.
        tp.setTextSize(textSize); // Back to the default size

        posCalc += textSize+10;

        // Put user_mobile1, + user_mobile2 on single line;
        myCanvas.drawText(MainHelper.formatPhoneNumber(context,agent_mobile1)+", "+MainHelper.formatPhoneNumber(context,agent_mobile2), width/2, posCalc, tp);

        // Get divider line here
        posCalc += 10;
        // Lines are drawn with the text paint, so they take the same colour and lightness (alpha)
        // as the text.
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Next, put / draw invoice number, date and other details in left of the page
        posCalc += textSize+10;

        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(textSize);

        // Draw Invoice Number
        myCanvas.drawText(context.getString(R.string.invoice_no) + ": "+ MainHelper.plainFormatter(trans_id)+from_return, 0 , posCalc, tp);

        posCalc += textSize+10; // Just a gap from text to next text group

        // Also find appropriate size of invoice Date,
        // So that it fit to maximum possible size of Left margin
        // Note: width-10 set the right margin
        for (int j = textSize; j > 5; j--){
            tp.setTextSize(j);

            // The date starts at x = 0, but the fit test still uses width-10, so a date that just
            // fits may run into the right margin.
            StaticLayout staticLayout = new StaticLayout(context.getString(R.string.date) + ": "+ MainHelper.dateTimeFormatter(trans_date_time), tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        // Draw Invoice Date
        tp.setTextSize(textSize3);
        myCanvas.drawText(context.getString(R.string.date) + ": "+MainHelper.dateTimeFormatter(trans_date_time), 0 , posCalc, tp);
        tp.setTextSize(textSize); // Set Default size, that was defined in start of function

        posCalc += textSize+10;

        // Customer Name
        myCanvas.drawText(context.getString(R.string.customer_name) + ": " + for_name, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Address
        myCanvas.drawText(context.getString(R.string.address) + ": " + for_address, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Mobile number
        myCanvas.drawText(context.getString(R.string.mobile_number) + ": " + MainHelper.formatPhoneNumber(context,for_mobile), 0 , posCalc, tp);

        posCalc += 20; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Center align for the table header
        tp.setTextAlign(Paint.Align.CENTER);

        // Table header starts from this line
        posCalc += textSize;
        // Headers are centred over their columns. At 590 px the centres are 141, 327, 415 and 518.
        // The item values below use the same x values, so the header text and the values line up.
        myCanvas.drawText(context.getString(R.string.product_name), pWidth/2, posCalc, tp);
        myCanvas.drawText(context.getString(R.string.rate), pWidth+(rWidth/2), posCalc, tp);
        // The quantity column reuses rWidth, so it is the same width as the rate column.
        myCanvas.drawText(context.getString(R.string.quantity), pWidth+rWidth+(rWidth/2), posCalc, tp);
        myCanvas.drawText(context.getString(R.string.value), pWidth+rWidth+rWidth+(vWidth/2), posCalc, tp);

        // Again draw a divider
        posCalc += 10; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);
        posCalc += 10; //Add gap (header to item table)

        // From here, start to print/draw all the selected item table
        for (int ig = 0; ig < itemList.size(); ig++) {

            // A separate paint for the wrapped name keeps tp's alignment, which changes within
            // each row, from affecting the StaticLayout.
            TextPaint tpItem = new TextPaint();
            tpItem.setColor(Color.BLACK);
            tpItem.setTypeface(kalpurush);

            tpItem.setTextSize(textSize);
            tpItem.setAlpha(light); // Print lightness as alpha
            tpItem.setLetterSpacing(0.0f);

            // The name wraps inside the product column (pWidth), so a long name grows the row
            // downward instead of running into the rate column. The number prefix counts from 1.
            StaticLayout staticLayout = new StaticLayout(MainHelper.plainFormatter(String.valueOf(ig+1))+ ". " + itemList.get(ig).getItem_name(), tpItem, pWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            // StaticLayout draws from its top-left corner, so the canvas is moved down to posCalc
            // and restored afterwards. Without restore, later rows would be offset twice.
            myCanvas.save();
            myCanvas.translate(0,posCalc);
            staticLayout.draw(myCanvas);
            myCanvas.restore();

            // Draw item's units price: price of each piece of this item
            tp.setTextAlign(Paint.Align.CENTER);
            tp.setTextSize(textSize);
            // Rate is derived as value / quantity in double arithmetic. For example, value 150 and
            // quantity 4 give 37.5. A quantity of 0 gives Infinity, or NaN when value is also 0,
            // rather than an exception.
            wNew = Double.parseDouble(itemList.get(ig).getItem_value()) / Double.parseDouble(itemList.get(ig).getItem_quantity());
            // Draw in special format
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+(rWidth/2), posCalc+25, tp);

            // Draw current item's quantity
            wNew = Double.parseDouble(itemList.get(ig).getItem_quantity());
            // These cells use drawText, whose y is a baseline, so posCalc+25 places them level
            // with the first line of the name. The layout above starts at posCalc as its top edge.
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+rWidth+(rWidth/2), posCalc+25, tp);

            // Now item total/value
            wNew = Double.parseDouble(itemList.get(ig).getItem_value());
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+rWidth+rWidth+(vWidth/2), posCalc+25, tp);

            // Row height follows the wrapped name. For example, a name wrapping to 2 lines at
            // textSize 33 advances 2*33+20 = 86 px, and a single line at size 28 advances 48 px.
            posCalc += (((staticLayout.getLineCount())*textSize)+20);
            // Line count defined, 1 more time of font size, and margin from bottom of text. 20
        }

        posCalc += 30; //Add gap (item table to footer table)
        // The divider is drawn textSize above the advanced position. For example, 30-33 puts it 3
        // px above the end of the last row on the large paper, and 30-28 puts it 2 px below on the
        // small paper.
        myCanvas.drawLine(10,posCalc-textSize,width-10,posCalc-textSize,tp);

        // Use normal text size for footer/last values
        tp.setTextSize(textSize);

        // Footer labels start at constant, and values end at rightConstant through right
        // alignment. Both edges stay fixed whatever the length of the text.
        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += 10;
        myCanvas.drawText(context.getString(R.string.sub_total), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,subTotal), rightConstant, posCalc, tp);

        // Transport and labour rows appear only for positive amounts. Zero or negative values drop
        // the row and its textSize+10 advance.
        if (Double.parseDouble(transport) > 0) {
            tp.setTextAlign(Paint.Align.LEFT);
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.transport), constant, posCalc, tp);
            tp.setTextAlign(Paint.Align.RIGHT);
            myCanvas.drawText(MainHelper.formatter("special", 2,transport), rightConstant, posCalc, tp);
        }

        if (Double.parseDouble(labourCost) > 0) {
            tp.setTextAlign(Paint.Align.LEFT);
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.labour_bill), constant , posCalc, tp);
            tp.setTextAlign(Paint.Align.RIGHT);
            myCanvas.drawText(MainHelper.formatter("special", 2,labourCost), rightConstant, posCalc, tp);
        }

        // Discount, total and the balance rows are always printed, even when zero.
        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.discount), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,discount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.total), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,total), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        // paymentType comes from the transaction type, so a sale prints the cash-receive label and
        // a return prints the cash-payment label beside the paid amount.
        myCanvas.drawText(paymentType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,paidAmount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        // oBalance and nBalance were turned positive in the constructor, so any sign is shown only
        // through the label.
        myCanvas.drawText(oBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,oBalance), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(nBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,nBalance), rightConstant, posCalc, tp);

        posCalc += 20;
        // This rule starts at constant, under the footer labels only, not across the whole width.
        myCanvas.drawLine(constant,posCalc,width-10,posCalc,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        // A note adds one more row only when non-empty. The height pass checks the same condition.
        if (!note.isEmpty()) {
            posCalc += textSize + 10;
            myCanvas.drawText(context.getString(R.string.note) + ": "+note, 20, posCalc, tp);
        }

        // Add Signature line
        posCalc += 120;
        // The signature line covers the middle half of the width, using integer division. At 590
        // px it runs from 147 to 442.
        myCanvas.drawLine(width/4,posCalc,width*3/4,posCalc,tp);

        tp.setTextAlign(Paint.Align.CENTER);
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.signature), width/2, posCalc, tp);

        // The credit line uses the smallest size and sits titleSize below the signature label.
        tp.setTextSize(textSize2);
        posCalc += titleSize;
        myCanvas.drawText(context.getString(R.string.powered_by), width/2, posCalc, tp);

        myCanvas.save();
        myCanvas.restore();

        return myBitmap;
    }

    /**
     * Draws a challan: a table of product, quantity and unit with no prices, then a single
     * paid-amount row. Layout and paper sizes match drawInvoiceText.
     */
    public Bitmap drawChallanText(String paper_size, int light){
        int textSize, textSize2, textSize3 = 0, constant, rightConstant, posCalc, height;
        int width; // bitmap width in pixels
        int titleSize; // text size of the agent name on top

        // Values for each paper size: "2" for the small paper, anything else for the default one
        if (paper_size.equals("2")){
            width = 395;
            titleSize = 44;
            textSize = 28;
            textSize2 = 15;
            constant = 100;
            rightConstant = 385;
        } else {
            width = 590;
            titleSize = 50;
            textSize = 33;
            textSize2 = 22;
            constant = 200;
            rightConstant = 570;
        }

        // Table's column width based on total paper body width
        int pWidth = (int) (width*0.58);
        // Product takes 58% and quantity and unit take 20% each. At 590 px the widths are 342 and
        // 118, with column centres at 171, 401 and 519.
        int rWidth = (int) (width*0.2);

        double wNew; // Variable, will be used as needed

        // Create Challan Height for this report: For All Paper Width
        height = getChallanHeight(paper_size);

        // Get font from Assets, for Bangla Text
        Typeface kalpurush = Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf");

        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setAlpha(light); // Print lightness as alpha

        tp.setTypeface(kalpurush);
        tp.setTextSize(titleSize);

        // Create an empty bitmap
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        myCanvas.drawPaint(paint);

        // Now calculate position of Agent/FirmName
        posCalc = 0;
        posCalc += titleSize;

        tp.setTextAlign(Paint.Align.CENTER);

        // First find maximum possible size, where text length fit to paper width
        // textSize3 stays 0 if no size fits
        for (int j = titleSize; j > 5; j--){
            tp.setTextSize(j);
            StaticLayout staticLayout = new StaticLayout(agent_name, tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);

            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        tp.setTextSize(textSize3); // setting textSize for agent name
        myCanvas.drawText(agent_name, width/2, posCalc, tp);
        posCalc += textSize+10; // Just a gap from text to next text group

        // Also find appropriate size for user's address, so
        // That it fit to maximum possible size for current paper
        for (int j = textSize; j > 5; j--){
            tp.setTextSize(j);

            StaticLayout staticLayout = new StaticLayout(agent_address+", "+agent_upazila+", "+agent_district, tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        tp.setTextSize(textSize3);
        myCanvas.drawText(agent_address+", "+agent_upazila+", "+agent_district, width/2, posCalc, tp);

        posCalc += textSize+10;

        // Put user_mobile1, + user_mobile2 on single line;
        myCanvas.drawText(MainHelper.formatPhoneNumber(context,agent_mobile1)+", "+MainHelper.formatPhoneNumber(context,agent_mobile2), width/2, posCalc, tp);

        // Get divider line here
        posCalc += 10;
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Next, put / draw challan number, date and other details in left of the page
        posCalc += textSize+10;

        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(textSize);

        // Draw Challan Number
        myCanvas.drawText(context.getString(R.string.challan_no) + ": "+ MainHelper.plainFormatter(trans_id)+from_return, 0 , posCalc, tp);

        posCalc += textSize+10; // Just a gap from text to next text group

        // Also find appropriate size of challan Date,
        // So that it fit to maximum possible size of Left margin
        // Note: width-10 set the right margin
        for (int j = textSize; j > 5; j--){
            tp.setTextSize(j);

            StaticLayout staticLayout = new StaticLayout(context.getString(R.string.date) + ": "+ MainHelper.dateTimeFormatter(trans_date_time), tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        // Draw Challan Date
        tp.setTextSize(textSize3);
        myCanvas.drawText(context.getString(R.string.date) + ": "+MainHelper.dateTimeFormatter(trans_date_time), 0 , posCalc, tp);
        tp.setTextSize(textSize); // Set Default size, that was defined in start of function

        posCalc += textSize+10;

        // Customer Name
        myCanvas.drawText(context.getString(R.string.customer_name) + ": " + for_name, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Address
        myCanvas.drawText(context.getString(R.string.address) + ": " + for_address, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Mobile number
        myCanvas.drawText(context.getString(R.string.mobile_number) + ": " + MainHelper.formatPhoneNumber(context,for_mobile), 0 , posCalc, tp);

        posCalc += 20; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Center align for the table header
        tp.setTextAlign(Paint.Align.CENTER);

        // Table header starts from this line
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.product_name), pWidth/2, posCalc, tp);
        myCanvas.drawText(context.getString(R.string.quantity), pWidth+(rWidth/2), posCalc, tp);
        // Unit names are printed as stored, without number formatting.
        myCanvas.drawText(context.getString(R.string.unit), pWidth+rWidth+(rWidth/2), posCalc, tp);

        // Again draw a divider
        posCalc += 10; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);
        posCalc += 10; //Add gap (header to item table)

        // From here, start to print/draw all the selected item table
        for (int ig = 0; ig < itemList.size(); ig++) {

            TextPaint tpItem = new TextPaint();
            tpItem.setColor(Color.BLACK);
            tpItem.setTypeface(kalpurush);

            tpItem.setTextSize(textSize);
            tpItem.setAlpha(light); // Print lightness as alpha
            tpItem.setLetterSpacing(0.0f);

            StaticLayout staticLayout = new StaticLayout(MainHelper.plainFormatter(String.valueOf(ig+1))+ ". " + itemList.get(ig).getItem_name(), tpItem, pWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            myCanvas.save();
            myCanvas.translate(0,posCalc);
            staticLayout.draw(myCanvas);
            myCanvas.restore();

            // Draw current item's quantity
            tp.setTextAlign(Paint.Align.CENTER);
            tp.setTextSize(textSize);
            wNew = Double.parseDouble(itemList.get(ig).getItem_quantity());
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+(rWidth/2), posCalc+25, tp);

            // Now item's Unit Name plain text
            myCanvas.drawText(itemList.get(ig).getItem_unit(), pWidth+rWidth+(rWidth/2), posCalc+25, tp);

            posCalc += (((staticLayout.getLineCount())*textSize)+20);
            // Line count defined, 1 more time of font size, and margin from bottom of text. 20
        }

        posCalc += 30; //Add gap (item table to footer table)
        myCanvas.drawLine(10,posCalc-textSize,width-10,posCalc-textSize,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += 10;
        // The paid amount is the only money row on a challan.
        myCanvas.drawText(paymentType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,paidAmount), rightConstant, posCalc, tp);

        posCalc += 20;
        myCanvas.drawLine(constant,posCalc,width-10,posCalc,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        if (!note.isEmpty()) {
            posCalc += textSize + 10;
            myCanvas.drawText(context.getString(R.string.note) + ": "+note, 20, posCalc, tp);
        }

        // Add Signature line
        posCalc += 120;
        myCanvas.drawLine(width/4,posCalc,width*3/4,posCalc,tp);

        tp.setTextAlign(Paint.Align.CENTER);
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.signature), width/2, posCalc, tp);

        tp.setTextSize(textSize2);
        posCalc += titleSize;
        myCanvas.drawText(context.getString(R.string.powered_by), width/2, posCalc, tp);

        myCanvas.save();
        myCanvas.restore();

        return myBitmap;
    }

    /**
     * Draws a payment receipt with no item table. Its height depends only on the header, the fixed
     * footer rows and the optional note.
     */
    public Bitmap drawPaymentText(String paper_size, int light){
        int textSize, textSize2, textSize3 = 0, constant, rightConstant, posCalc, height;
        int width; // bitmap width in pixels
        int titleSize; // text size of the agent name on top

        // Values for each paper size: "2" for the small paper, anything else for the default one
        if (paper_size.equals("2")){
            width = 395;
            titleSize = 44;
            textSize = 28;
            textSize2 = 15;
            constant = 100;
            rightConstant = 385;
        } else {
            width = 590;
            titleSize = 50;
            textSize = 33;
            textSize2 = 22;
            constant = 200;
            rightConstant = 570;
        }

        // Create Payment Height for this report: For All Paper Width
        height = getPaymentHeight(paper_size);

        // Get font from Assets, for Bangla Text
        Typeface kalpurush = Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf");

        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setAlpha(light); // Print lightness as alpha

        tp.setTypeface(kalpurush);
        tp.setTextSize(titleSize);

        // Create an empty bitmap
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        myCanvas.drawPaint(paint);

        // Now calculate position of Agent/FirmName
        posCalc = 0;
        posCalc += titleSize;

        tp.setTextAlign(Paint.Align.CENTER);

        // First find maximum possible size, where text length fit to paper width
        // textSize3 stays 0 if no size fits
        for (int j = titleSize; j > 5; j--){
            tp.setTextSize(j);
            StaticLayout staticLayout = new StaticLayout(agent_name, tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);

            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        tp.setTextSize(textSize3); // setting textSize for agent name
        myCanvas.drawText(agent_name, width/2, posCalc, tp);
        posCalc += textSize+10; // Just a gap from text to next text group

        // Also find appropriate size for user's address, so
        // That it fit to maximum possible size for current paper
        for (int j = textSize; j > 5; j--){
            tp.setTextSize(j);

            StaticLayout staticLayout = new StaticLayout(agent_address+", "+agent_upazila+", "+agent_district, tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        tp.setTextSize(textSize3);
        myCanvas.drawText(agent_address+", "+agent_upazila+", "+agent_district, width/2, posCalc, tp);

        posCalc += textSize+10;

        // Put user_mobile1, + user_mobile2 on single line;
        myCanvas.drawText(MainHelper.formatPhoneNumber(context,agent_mobile1)+", "+MainHelper.formatPhoneNumber(context,agent_mobile2), width/2, posCalc, tp);

        // Get divider line here
        posCalc += 10;
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Next, put / draw receipt number, date and other details in left of the page
        posCalc += textSize+10;

        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(textSize);

        // Draw Receipt Number
        myCanvas.drawText(context.getString(R.string.receipt_no) + ": "+ MainHelper.plainFormatter(trans_id)+from_return, 0 , posCalc, tp);

        posCalc += textSize+10; // Just a gap from text to next text group

        // Also find appropriate size of receipt Date,
        // So that it fit to maximum possible size of Left margin
        // Note: width-10 set right margin
        for (int j = textSize; j > 5; j--){
            tp.setTextSize(j);

            StaticLayout staticLayout = new StaticLayout(context.getString(R.string.date) + ": "+ MainHelper.dateTimeFormatter(trans_date_time), tp, width-10, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            if(staticLayout.getLineCount()==1){
                // Set max possible size for current string
                textSize3 = j;
                break;
            }
        }

        // Draw Receipt Date
        tp.setTextSize(textSize3);
        myCanvas.drawText(context.getString(R.string.date) + ": "+MainHelper.dateTimeFormatter(trans_date_time), 0 , posCalc, tp);
        tp.setTextSize(textSize); // Set Default size, that was defined in start of function

        posCalc += textSize+10;

        // Customer Name
        myCanvas.drawText(context.getString(R.string.customer_name) + ": " + for_name, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Address
        myCanvas.drawText(context.getString(R.string.address) + ": " + for_address, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Mobile number
        myCanvas.drawText(context.getString(R.string.mobile_number) + ": " + MainHelper.formatPhoneNumber(context,for_mobile), 0 , posCalc, tp);

        posCalc += 20; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        tp.setTextSize(textSize);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.interest), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,interest), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.discount), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,discount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(paymentType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        // In a payment receipt, subTotal is printed under the payment-type label, and paidAmount
        // under the total label on the next row.
        myCanvas.drawText(MainHelper.formatter("special", 2,subTotal), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(totalPayment, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        // totalPayment is set only for CR_Payment and CP_Payment in the constructor.
        myCanvas.drawText(MainHelper.formatter("special", 2,paidAmount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(oBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,oBalance), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(nBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,nBalance), rightConstant, posCalc, tp);

        posCalc += 20;
        myCanvas.drawLine(constant,posCalc,width-10,posCalc,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        if (!note.isEmpty()) {
            posCalc += textSize + 10;
            myCanvas.drawText(context.getString(R.string.note) + ": " + note, 20, posCalc, tp);
        }

        // Add Signature line
        posCalc += 120;
        myCanvas.drawLine(width/4,posCalc,width*3/4,posCalc,tp);

        tp.setTextAlign(Paint.Align.CENTER);
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.signature), width/2, posCalc, tp);

        tp.setTextSize(textSize2);
        posCalc += titleSize;
        myCanvas.drawText(context.getString(R.string.powered_by), width/2, posCalc, tp);

        myCanvas.save();
        myCanvas.restore();

        return myBitmap;
    }

    /**
     * Measuring pass for drawInvoiceText. It advances posCalc by the same steps as the draw
     * method, so any row added, removed or made conditional there must change here in the same
     * way, or the footer is cut off or trailing blank paper grows.
     */
    public int getInvoiceHeight(String paper_size){
        int textSize, textSize2, constant, rightConstant, posCalc;
        int width; // bitmap width in pixels
        int titleSize; // text size of the agent name on top

        // Values for each paper size: "2" for the small paper, anything else for the default one
        if (paper_size.equals("2")){
            // Widths here are set separately from the draw methods, and item rows are measured at
            // these widths.
            width = 395;
            titleSize = 44;
            textSize = 28;
            textSize2 = 15;
            constant = 60;
            rightConstant = 390;
        } else {
            width = 590;
            titleSize = 50;
            textSize = 33;
            textSize2 = 22;
            constant = 200;
            rightConstant = 560;
        }

        // Table's column width based on total paper body width
        int pWidth = (int) (width*0.48);
        int rWidth = (int) (width*0.15);
        int vWidth = (int) (width*0.2);

        double wNew; // Variable, will be used as needed

        // Get font from Assets, for Bangla Text
        Typeface kalpurush = Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf");

        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);

        tp.setTypeface(kalpurush);
        tp.setTextSize(titleSize);

        // Drawing below this scratch bitmap is simply clipped. Only the arithmetic on posCalc
        // counts, so the scratch height never limits the result.
        int h = 200; // Scratch bitmap, only the measured position is used
        Bitmap myBitmap = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        myCanvas.drawPaint(paint);

        // Now calculate position of Agent/FirmName
        posCalc = 0;
        posCalc += titleSize;

        tp.setTextAlign(Paint.Align.CENTER);

        // The fixed titleSize is used here instead of the shrink-to-fit loop. This does not change
        // the result, because the vertical advances after each header line depend on titleSize and
        // textSize, not on the size actually chosen.
        tp.setTextSize(titleSize); // setting textSize for agent name
        myCanvas.drawText(agent_name, width/2, posCalc, tp);
        posCalc += textSize+10; // Just a gap from text to next text group

        tp.setTextSize(textSize);
        myCanvas.drawText(agent_address+", "+agent_upazila+", "+agent_district, width/2, posCalc, tp);

        posCalc += textSize+10;

        // Put user_mobile1, + user_mobile2 on single line;
        myCanvas.drawText(agent_mobile1+", "+agent_mobile2, width/2, posCalc, tp);

        // Get divider line here
        posCalc += 10;
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Next, put / draw invoice number, date and other details in left of the page
        posCalc += textSize+10;

        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(textSize);

        // Draw Invoice Number
        myCanvas.drawText(context.getString(R.string.invoice_no) + ": "+ MainHelper.plainFormatter(trans_id), 0 , posCalc, tp);

        posCalc += textSize+10; // Just a gap from text to next text group

        // Draw Invoice Date
        myCanvas.drawText(context.getString(R.string.date) + ": "+MainHelper.dateTimeFormatter(trans_date_time), 0 , posCalc, tp);

        posCalc += textSize+10;

        // Customer Name
        myCanvas.drawText(context.getString(R.string.customer_name) + ": " + for_name, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Address
        myCanvas.drawText(context.getString(R.string.address) + ": " + for_address, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Mobile number
        myCanvas.drawText(context.getString(R.string.mobile_number) + ": " + for_mobile, 0 , posCalc, tp);

        posCalc += 20; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Center align for the table header
        tp.setTextAlign(Paint.Align.CENTER);

        // Table header starts from this line
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.product_name), pWidth/2, posCalc, tp);
        myCanvas.drawText(context.getString(R.string.rate), pWidth+(rWidth/2), posCalc, tp);
        myCanvas.drawText(context.getString(R.string.quantity), pWidth+rWidth+(rWidth/2), posCalc, tp);
        myCanvas.drawText(context.getString(R.string.value), pWidth+rWidth+rWidth+(vWidth/2), posCalc, tp);

        // Again draw a divider
        posCalc += 10; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);
        posCalc += 10; //Add gap (header to item table)

        // From here, start to print/draw all the selected item table
        for (int ig = 0; ig < itemList.size(); ig++) {

            TextPaint tpItem = new TextPaint();
            tpItem.setColor(Color.BLACK);
            tpItem.setTypeface(kalpurush);

            tpItem.setTextSize(textSize);
            tpItem.setLetterSpacing(0.0f);

            // Each item's wrapped line count sets its row height, so the width given here decides
            // how tall the item table is measured.
            StaticLayout staticLayout = new StaticLayout(MainHelper.plainFormatter(String.valueOf(ig+1))+ ". " + itemList.get(ig).getItem_name(), tpItem, pWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            myCanvas.save();
            myCanvas.translate(0,posCalc);
            staticLayout.draw(myCanvas);
            myCanvas.restore();

            // Draw item's units price: price of each piece of this item
            tp.setTextAlign(Paint.Align.CENTER);
            tp.setTextSize(textSize);
            wNew = Double.parseDouble(itemList.get(ig).getItem_value()) / Double.parseDouble(itemList.get(ig).getItem_quantity());
            // Draw in special format
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+(rWidth/2), posCalc+25, tp);

            // Draw current item's quantity
            wNew = Double.parseDouble(itemList.get(ig).getItem_quantity());
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+rWidth+(rWidth/2), posCalc+25, tp);

            // Now item total/value
            wNew = Double.parseDouble(itemList.get(ig).getItem_value());
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+rWidth+rWidth+(vWidth/2), posCalc+25, tp);

            posCalc += (((staticLayout.getLineCount())*textSize)+20);
            // Line count defined, 1 more time of font size, and margin from bottom of text. 20
        }

        posCalc += 30; //Add gap (item table to footer table)
        myCanvas.drawLine(10,posCalc-textSize,width-10,posCalc-textSize,tp);

        // Use normal text size for footer/last values
        tp.setTextSize(textSize);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += 10;
        myCanvas.drawText(context.getString(R.string.sub_total), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,subTotal), rightConstant, posCalc, tp);

        // These conditions must match the ones in drawInvoiceText exactly. An optional row counted
        // here but not drawn there, or the reverse, shifts every later row against the bitmap
        // height.
        if (Double.parseDouble(transport) > 0) {
            tp.setTextAlign(Paint.Align.LEFT);
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.transport), constant , posCalc, tp);
            tp.setTextAlign(Paint.Align.RIGHT);
            myCanvas.drawText(MainHelper.formatter("special", 2,transport), rightConstant, posCalc, tp);
        }

        if (Double.parseDouble(labourCost) > 0) {
            tp.setTextAlign(Paint.Align.LEFT);
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.labour_bill), constant , posCalc, tp);
            tp.setTextAlign(Paint.Align.RIGHT);
            myCanvas.drawText(MainHelper.formatter("special", 2,labourCost), rightConstant, posCalc, tp);
        }

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.discount), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,discount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.total), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,total), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(paymentType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,paidAmount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(oBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,oBalance), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(nBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,nBalance), rightConstant, posCalc, tp);

        posCalc += 20;
        myCanvas.drawLine(constant,posCalc,width-10,posCalc,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        if (!note.isEmpty()) {
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.note) + ": "+note, 20, posCalc, tp);
        }

        // Add Signature line
        posCalc += 120;
        myCanvas.drawLine(width/4,posCalc,width*3/4,posCalc,tp);

        tp.setTextAlign(Paint.Align.CENTER);
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.signature), width/2, posCalc, tp);

        tp.setTextSize(textSize2);
        posCalc += titleSize;
        myCanvas.drawText(context.getString(R.string.powered_by), width/2, posCalc, tp);

        myCanvas.save();
        myCanvas.restore();

        // Final height, with extra padding for receipt
        return posCalc+100;
    }

    /**
     * Measuring pass for drawChallanText. It must keep the same posCalc steps: header, two-column
     * item rows, one payment row, optional note, signature and credit.
     */
    public int getChallanHeight(String paper_size){
        int textSize, textSize2, constant, rightConstant, posCalc;
        int width; // bitmap width in pixels
        int titleSize; // text size of the agent name on top

        // Values for each paper size: "2" for the small paper, anything else for the default one
        if (paper_size.equals("2")){
            width = 395;
            titleSize = 44;
            textSize = 28;
            textSize2 = 15;
            constant = 60;
            rightConstant = 390;
        } else {
            width = 590;
            titleSize = 50;
            textSize = 33;
            textSize2 = 22;
            constant = 200;
            rightConstant = 560;
        }

        // Table's column width based on total paper body width
        int pWidth = (int) (width*0.58);
        int rWidth = (int) (width*0.2);

        double wNew; // Variable, will be used as needed

        // Get font from Assets, for Bangla Text
        Typeface kalpurush = Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf");

        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);

        tp.setTypeface(kalpurush);
        tp.setTextSize(titleSize);

        int h = 200; // Scratch bitmap, only the measured position is used
        Bitmap myBitmap = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        myCanvas.drawPaint(paint);

        // Now calculate position of Agent/FirmName
        posCalc = 0;
        posCalc += titleSize;

        tp.setTextAlign(Paint.Align.CENTER);

        tp.setTextSize(titleSize); // setting textSize for agent name
        myCanvas.drawText(agent_name, width/2, posCalc, tp);
        posCalc += textSize+10; // Just a gap from text to next text group

        tp.setTextSize(textSize);
        myCanvas.drawText(agent_address+", "+agent_upazila+", "+agent_district, width/2, posCalc, tp);

        posCalc += textSize+10;

        // Put user_mobile1, + user_mobile2 on single line;
        myCanvas.drawText(agent_mobile1+", "+agent_mobile2, width/2, posCalc, tp);

        // Get divider line here
        posCalc += 10;
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Next, put / draw invoice number, date and other details in left of the page
        posCalc += textSize+10;

        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(textSize);

        // Draw Invoice Number
        myCanvas.drawText(context.getString(R.string.invoice_no) + ": "+ MainHelper.plainFormatter(trans_id), 0 , posCalc, tp);

        posCalc += textSize+10; // Just a gap from text to next text group

        // Draw Invoice Date
        myCanvas.drawText(context.getString(R.string.date) + ": "+MainHelper.dateTimeFormatter(trans_date_time), 0 , posCalc, tp);

        posCalc += textSize+10;

        // Customer Name
        myCanvas.drawText(context.getString(R.string.customer_name) + ": " + for_name, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Address
        myCanvas.drawText(context.getString(R.string.address) + ": " + for_address, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Mobile number
        myCanvas.drawText(context.getString(R.string.mobile_number) + ": " + for_mobile, 0 , posCalc, tp);

        posCalc += 20; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Center align for the table header
        tp.setTextAlign(Paint.Align.CENTER);

        // Table header starts from this line
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.product_name), pWidth/2, posCalc, tp);
        myCanvas.drawText(context.getString(R.string.quantity), pWidth+(rWidth/2), posCalc, tp);
        myCanvas.drawText(context.getString(R.string.unit), pWidth+rWidth+(rWidth/2), posCalc, tp);

        // Again draw a divider
        posCalc += 10; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);
        posCalc += 10; //Add gap (header to item table)

        // From here, start to print/draw all the selected item table
        for (int ig = 0; ig < itemList.size(); ig++) {

            TextPaint tpItem = new TextPaint();
            tpItem.setColor(Color.BLACK);
            tpItem.setTypeface(kalpurush);

            tpItem.setTextSize(textSize);
            tpItem.setLetterSpacing(0.0f);

            StaticLayout staticLayout = new StaticLayout(MainHelper.plainFormatter(String.valueOf(ig+1))+ ". " + itemList.get(ig).getItem_name(), tpItem, pWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, -7.0F, false);
            myCanvas.save();
            myCanvas.translate(0,posCalc);
            staticLayout.draw(myCanvas);
            myCanvas.restore();

            // Draw current item's quantity
            tp.setTextAlign(Paint.Align.CENTER);
            tp.setTextSize(textSize);
            wNew = Double.parseDouble(itemList.get(ig).getItem_quantity());
            myCanvas.drawText(MainHelper.formatter("special", 1, String.valueOf(wNew)), pWidth+(rWidth/2), posCalc+25, tp);

            // Now item's Unit Name plain text
            myCanvas.drawText(itemList.get(ig).getItem_unit(), pWidth+rWidth+(rWidth/2), posCalc+25, tp);

            posCalc += (((staticLayout.getLineCount())*textSize)+20);
            // Line count defined, 1 more time of font size, and margin from bottom of text. 20
        }

        posCalc += 30; //Add gap (item table to footer table)
        myCanvas.drawLine(10,posCalc-textSize,width-10,posCalc-textSize,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += 10;
        myCanvas.drawText(paymentType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,paidAmount), rightConstant, posCalc, tp);

        posCalc += 20;
        myCanvas.drawLine(constant,posCalc,width-10,posCalc,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        if (!note.isEmpty()) {
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.note) + ": "+note, 20, posCalc, tp);
        }

        // Add Signature line
        posCalc += 120;
        myCanvas.drawLine(width/4,posCalc,width*3/4,posCalc,tp);

        tp.setTextAlign(Paint.Align.CENTER);
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.signature), width/2, posCalc, tp);

        tp.setTextSize(textSize2);
        posCalc += titleSize;
        myCanvas.drawText(context.getString(R.string.powered_by), width/2, posCalc, tp);

        myCanvas.save();
        myCanvas.restore();

        // Final height, with extra padding for receipt
        return posCalc+100;
    }

    /**
     * Measuring pass for drawPaymentText. There is no item table, so the height depends only on
     * whether the note is empty.
     */
    public int getPaymentHeight(String paper_size){

        int textSize, textSize2, constant, rightConstant, posCalc;
        int width; // bitmap width in pixels
        int titleSize; // text size of the agent name on top

        // Values for each paper size: "2" for the small paper, anything else for the default one
        if (paper_size.equals("2")){
            width = 400;
            titleSize = 44;
            textSize = 28;
            textSize2 = 15;
            constant = 60;
            rightConstant = 390;
        } else {
            width = 580;
            titleSize = 50;
            textSize = 33;
            textSize2 = 22;
            constant = 200;
            rightConstant = 560;
        }

        // Get font from Assets, for Bangla Text
        Typeface kalpurush = Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf");

        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);

        tp.setTypeface(kalpurush);
        tp.setTextSize(titleSize);

        // Scratch target only. The returned value comes from posCalc, not from this height.
        int h = 1200; // Scratch bitmap, only the measured position is used
        Bitmap myBitmap = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        myCanvas.drawPaint(paint);

        // Now calculate position of Agent/FirmName
        posCalc = 0;
        posCalc += titleSize;

        tp.setTextAlign(Paint.Align.CENTER);

        tp.setTextSize(titleSize); // setting textSize for agent name
        myCanvas.drawText(agent_name, width/2, posCalc, tp);
        posCalc += textSize+10; // Just a gap from text to next text group

        tp.setTextSize(textSize);
        myCanvas.drawText(agent_address+", "+agent_upazila+", "+agent_district, width/2, posCalc, tp);

        posCalc += textSize+10;

        // Put user_mobile1, + user_mobile2 on single line;
        myCanvas.drawText(agent_mobile1+", "+agent_mobile2, width/2, posCalc, tp);

        // Get divider line here
        posCalc += 10;
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        // Next, put / draw invoice number, date and other details in left of the page
        posCalc += textSize+10;

        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(textSize);

        // Draw Invoice Number
        myCanvas.drawText(context.getString(R.string.invoice_no) + ": "+ MainHelper.plainFormatter(trans_id), 0 , posCalc, tp);

        posCalc += textSize+10; // Just a gap from text to next text group

        // Draw Invoice Date
        myCanvas.drawText(context.getString(R.string.date) + ": "+MainHelper.dateTimeFormatter(trans_date_time), 0 , posCalc, tp);

        posCalc += textSize+10;

        // Customer Name
        myCanvas.drawText(context.getString(R.string.customer_name) + ": " + for_name, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Address
        myCanvas.drawText(context.getString(R.string.address) + ": " + for_address, 0 , posCalc, tp);
        posCalc += textSize+10;

        // Customer Mobile number
        myCanvas.drawText(context.getString(R.string.mobile_number) + ": " + for_mobile, 0 , posCalc, tp);

        posCalc += 20; //Add gap (divider to header)
        myCanvas.drawLine(10,posCalc,width-10,posCalc,tp);

        tp.setTextSize(textSize);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.interest), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,interest), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(context.getString(R.string.discount), constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,discount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(paymentType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,subTotal), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(totalPayment, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,paidAmount), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(oBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,oBalance), rightConstant, posCalc, tp);

        tp.setTextAlign(Paint.Align.LEFT);
        posCalc += textSize+10;
        myCanvas.drawText(nBalanceType, constant , posCalc, tp);
        tp.setTextAlign(Paint.Align.RIGHT);
        myCanvas.drawText(MainHelper.formatter("special", 2,nBalance), rightConstant, posCalc, tp);

        posCalc += 20;
        myCanvas.drawLine(constant,posCalc,width-10,posCalc,tp);

        tp.setTextAlign(Paint.Align.LEFT);
        if (!note.isEmpty()) {
            posCalc += textSize+10;
            myCanvas.drawText(context.getString(R.string.note) + ": "+note, 20, posCalc, tp);
        }

        // Add Signature line
        posCalc += 120;
        myCanvas.drawLine(width/4,posCalc,width*3/4,posCalc,tp);

        tp.setTextAlign(Paint.Align.CENTER);
        posCalc += textSize;
        myCanvas.drawText(context.getString(R.string.signature), width/2, posCalc, tp);

        tp.setTextSize(textSize2);
        posCalc += titleSize;
        myCanvas.drawText(context.getString(R.string.powered_by), width/2, posCalc, tp);

        myCanvas.save();
        myCanvas.restore();

        // Final height, with extra padding for receipt
        return posCalc+100;
    }

}
