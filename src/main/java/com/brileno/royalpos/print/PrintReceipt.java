/*
 * Sends receipt text to one of two printer back ends: the page-based print library through
 * printPayTM, or the DriverManager SDK printer through create4103, depending on
 * Globals.deviceType. create4103 walks the text line by line, turns marker lines into footer
 * images, QR codes or paper feeds, and prints the rest as styled centred text, then starts the job
 * and schedules a paper cut. Only connectToPrinter and openbox set mPrinter, so the SDK path needs
 * one of them first. count and data are shared with callBack, so one failed page print can be
 * resent.
 */
package com.brileno.royalpos.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.Layout;
import android.util.Log;
import android.widget.Toast;

import com.paytm.printgenerator.Alignment;
import com.paytm.printgenerator.FontSize;
import com.paytm.printgenerator.PageColor;
import com.paytm.printgenerator.page.Line;
import com.paytm.printgenerator.page.Page;
import com.paytm.printgenerator.page.TextElement;
import com.paytm.printgenerator.printer.PrintStatusCallBack;
import com.paytm.printgenerator.printer.PrintStatusEnum;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.print.PrnStrFormat;
import com.fentavel.sdk.print.PrnTextFont;
import com.fentavel.sdk.print.PrnTextStyle;

import java.io.File;

public class PrintReceipt {
    private DriverManager mDriverManager;
    private com.fentavel.sdk.Printer mPrinter;
    /**
     * Static, so constructing any instance replaces the context used by every instance.
     */
    public static Context context;
    String TAG = "PrintReceipt";
    /**
     * Attempts for the current page print: printPayTM raises it and callBack resets it.
     */
    int count = 0;
    String data = "";
    public static Page page;
    public static Line line;
    /**
     * Delay before the cut, set by create4103 from the line count.
     */
    long milliseconds = 0;

    public PrintReceipt(Context context1) {
        context = context1;
    }

    /**
     * Only an IMAGE_PATH_INVALID failure on the first attempt (count 1) is retried, by resending
     * the stored data. That resend raises count to 2, so a second failure resets it instead of
     * looping.
     */
    PrintStatusCallBack callBack = new PrintStatusCallBack() {
        @Override
        public void onSuccess(String description) {
            count = 0;
            data = "";
            Log.d("paytm---success", "Paytm--success");
        }

        @Override
        public void onFailure(String description, PrintStatusEnum status) {
            Log.d("paytm---failed", "Paytm--failed---" + status);
            if (status != null && status.name().equals("IMAGE_PATH_INVALID") && count == 1) {
                printPayTM(data);
            } else {
                count = 0;
            }
        }
    };

    /**
     * Device type -1 goes to the page path. Otherwise the SDK printer is fetched and the text
     * printed, after a 1.5-second pause when from is true; from is also passed on as create4103's
     * type, which decides logo and bold handling.
     */
    public void connectToPrinter(String s, boolean from, boolean normal) {
        if (Globals.deviceType == -1) {
            data = s;
            printPayTM(s);
        } else {
            if (from)
                SystemClock.sleep(1500);
            Log.d("Printdata---", "here---");
            mDriverManager = DriverManager.getInstance();
            mPrinter = mDriverManager.getPrinter();
            create4103(s, from);
        }
    }

    /**
     * For non-page devices, mPrinter must already be set by connectToPrinter or openbox. Data sent
     * to the page path is stored so a callback retry resends it.
     */
    public void readyBillPrint(String data) {
        // Unlike connectToPrinter, this also sends device type 11 to the page path.
        if (Globals.deviceType == 11 || Globals.deviceType == -1) {
            this.data = data;
            printPayTM(data);
        } else {
            create4103(data, true);
        }
    }

    /**
     * type true, as readyBillPrint passes, skips the logo and prints every text line bold. type
     * false prints the logo first when PrintActivity.islogo is set and the file exists, and makes
     * bold only the lines marked $bold$.
     */
    @SuppressLint("WrongConstant")
    private void create4103(String data, boolean type) {
        int ret = mPrinter.getPrinterStatus();
        Log.d("Printdata---", "" + data);
        // Status -1403 is shown to the user as out of paper, and nothing is printed.
        if (ret == -1403) {
            Toast.makeText(context, "Out of paper", Toast.LENGTH_SHORT).show();
        } else {
            PrintFormat printformat = new PrintFormat(context);
            if (!type && PrintActivity.islogo) {
                File file = new File(AppConst.folder_dir + "logo.png");
                if (file.exists())    //check the file is exist
                    printBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            // set two kinds with width
            mPrinter.setPrinterWidthType(true);
            String[] arrayOfString = data.split("\n");
            // set font size
            PrnStrFormat format = new PrnStrFormat();
            format.setTextSize(30);
            // 30 ms per line, so a 50-line receipt waits 1500 ms before autoCutPaper cuts.
            milliseconds = arrayOfString.length * 30;
            for (String s : arrayOfString) {
                // Footer image marker: printed only when the file exists and the footer-image
                // print option is on.
                if (s.equals("{{(footerBitMap)}}")) {
                    File file = new File(AppConst.folder_dir + "footerimg.png");
                    if (file.exists() && M.getCustomPrint(M.key_footer_img, context))    //check the file is exist
                        printBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                } else if (s.startsWith("{{(")) {
                    // Other {{(...)}} lines carry QR content. With a {{u}} prefix the rest goes to
                    // PrintFormat.generateUPIQR and prints as a bitmap; otherwise the text itself
                    // is encoded as a QR code.
                    s = s.replace("{{(", "").replace(")}}", "");
                    if (s.startsWith("{{u}}"))
                        printBitmap(printformat.generateUPIQR(s.replace("{{u}}", "")));
                    else
                        printQrcode(s);
                } else {
                    // printData is what gets printed, while the marker checks below test the raw
                    // line s.
                    String printData = GlobalsNew.prepareDataToPrint1(s);
                    Log.d("S---", "S--" + printData);
                    // Blank lines are dropped, not printed as empty rows.
                    if (s.trim().length() > 0) {
                        // Marker lines are never printed themselves; a $cutt line appends four
                        // blank lines.
                        if (s.contains("$cutt") || s.contains("$drawer$")) {
                            if (s.contains("$cutt") || s.contains("$cut$")) {
                                mPrinter.setPrintAppendString(" ", format);
                                mPrinter.setPrintAppendString(" ", format);
                                mPrinter.setPrintAppendString(" ", format);
                                mPrinter.setPrintAppendString(" ", format);
                            }
                            if (!s.contains("$drawer$")) {
                                // drawer markers trigger no action here
                                s.contains("$drawer2$");
                            }
                        } else {
                            format.setFont(PrnTextFont.MONOSPACE);
                            // $big gives size 33 and anything else 25; every text line is
                            // monospace and centred.
                            format.setTextSize(s.contains("$big") ? 33 : 25);
                            format.setStyle(s.contains("$bold$") ? PrnTextStyle.BOLD : PrnTextStyle.NORMAL);
                            if (type)
                                format.setStyle(PrnTextStyle.BOLD);
                            else
                                format.setStyle(s.contains("$bold$") ? PrnTextStyle.BOLD : PrnTextStyle.NORMAL);
                            format.setAli(Layout.Alignment.ALIGN_CENTER);
                            mPrinter.setPrintAppendString(printData, format);
                        }
                    }
                }
            }
            // Starts the text queued above. Images were already started by printBitmap and
            // printQrcode, so they come out first.
            mPrinter.setPrintStart();
            autoCutPaper();
        }
    }


    /**
     * Also leaves mPrinter set for later SDK-path calls. The box opens only when the status is 0.
     */
    public void openbox() {
        mDriverManager = DriverManager.getInstance();
        mPrinter = mDriverManager.getPrinter();
        if (mPrinter.getPrinterStatus() == 0)
            mPrinter.openBox();

    }

    /**
     * Runs off the calling thread: it sleeps for milliseconds, then cuts unless the status reads
     * -1406. In that case it starts a new thread and waits again, repeating until the status
     * changes.
     */
    public void autoCutPaper() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(milliseconds);
                if (mPrinter.getPrinterStatus() != -1406) {
                    mPrinter.openPrnCutter((byte) 1);
                } else {
                    autoCutPaper();
                }
            }
        });
        t.start();
    }

    /**
     * Needs mPrinter to be set, and is true only for status -1406.
     */
    public boolean isprinteravailable() {
        return mPrinter.getPrinterStatus() == -1406;
    }

    /**
     * Each QR code or bitmap is started on its own, so it prints ahead of any text still being
     * queued.
     */
    private void printQrcode(String s) {
        if (mPrinter.getPrinterStatus() != -1403) {
            mPrinter.setPrintAppendQRCode(s, 200, 200, Layout.Alignment.ALIGN_CENTER);
            mPrinter.setPrintStart();
        }
    }

    /**
     * Prints a fixed sample slip. The shared format object is changed between appends to switch
     * size, style and alignment, and the box and cutter calls come before setPrintStart.
     */
    private void print4103(String data) {
        int ret = mPrinter.getPrinterStatus();
        if (ret == -1403) {
            Toast.makeText(context, "Out of paper", Toast.LENGTH_SHORT).show();
        } else {
            if (PrintActivity.islogo) {
                File file = new File(AppConst.folder_dir + "logo.png");
                if (file.exists())    //check the file is exist
                    printBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            // set font size
            PrnStrFormat format = new PrnStrFormat();
            format.setTextSize(30);
            format.setAli(Layout.Alignment.ALIGN_CENTER);
            format.setStyle(PrnTextStyle.BOLD);
            format.setFont(PrnTextFont.SANS_SERIF);
            mPrinter.setPrintAppendString("POS SALES SLIP", format);

            format.setTextSize(25);
            format.setStyle(PrnTextStyle.NORMAL);
            format.setAli(Layout.Alignment.ALIGN_NORMAL);

            mPrinter.setPrintAppendString(" ", format);
            mPrinter.setPrintAppendString("MERCHANGT NAME: Test ", format);
            mPrinter.setPrintAppendString("MERCHANT NO: 123456789012345 ", format);
            mPrinter.setPrintAppendString("TERMINAL NAME: 12345678 ", format);
            mPrinter.setPrintAppendString("OPERATOR NO: 01 ", format);
            mPrinter.setPrintAppendString("CARD NO: ", format);

            format.setAli(Layout.Alignment.ALIGN_CENTER);
            format.setTextSize(30);
            format.setStyle(PrnTextStyle.BOLD);
            mPrinter.setPrintAppendString("6214 44** **** **** 7816", format);

            format.setAli(Layout.Alignment.ALIGN_NORMAL);
            format.setStyle(PrnTextStyle.NORMAL);
            format.setTextSize(25);
            mPrinter.setPrintAppendString(" -----------------------------", format);

            mPrinter.setPrintAppendString(" ", format);

            mPrinter.setPrintAppendString(" ", format);
            mPrinter.setPrintAppendString(" ", format);
            mPrinter.setPrintAppendString(" ", format);
            mPrinter.openBox();
            mPrinter.openPrnCutter((byte) 2);
            mPrinter.setPrintStart();
        }
    }

    /**
     * The whole text becomes one centred, normal-size text element on a single page. replaceFirst
     * drops the first occurrence of "print" after GlobalsNew.prepareDataToPrint1. count is raised
     * before printing so callBack can tell a first attempt from a retry.
     */
    private void printPayTM(String data) {
        Page page = new Page();
        data = GlobalsNew.prepareDataToPrint1(data);
        data = data.replaceFirst("print", "");
        page.addLine(1, 0, PageColor.WHITE)
                .addElement(new TextElement(false, true, FontSize.FONT_NORMAL, data, Alignment.CENTER, 0, 0, 0, 0, 0));
        count++;
        com.paytm.printgenerator.printer.Printer.Companion.print(page, "1", context, callBack);
    }

    private void printBitmap(Bitmap bitmap) {
        if (mPrinter.getPrinterStatus() != -1403) {
            mPrinter.setPrintAppendBitmap(bitmap, Layout.Alignment.ALIGN_CENTER);
            mPrinter.setPrintStart();
        }
    }

}
