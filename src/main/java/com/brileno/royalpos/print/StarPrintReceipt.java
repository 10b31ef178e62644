/*
 * Sends receipt and kitchen print jobs to a Star printer through the Star SDK's
 * Communication.sendCommands. print() sends an empty command buffer and loads the saved printer
 * settings into the settings field, which printusingstar, sendcommand and opendrawer later read,
 * so print() has to run before them. printusingstar walks the JSON "data" text line by line and
 * turns each line into a rendered text bitmap, a divider bitmap or a paper cut. Each of those
 * helpers sends its chunk at once through sendcommand, which then swaps in a fresh command
 * builder. printBill and printKitchen instead send one block built by
 * PrintMainActivity.createGenericData.
 */
package com.brileno.royalpos.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starprntsdk.CommonAlertDialogFragment;
import com.starmicronics.starprntsdk.Communication;
import com.starmicronics.starprntsdk.ModelCapability;
import com.starmicronics.starprntsdk.PrinterSettingManager;
import com.starmicronics.starprntsdk.PrinterSettings;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.mswipeutil.ReceiptBitmap;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;

import java.io.File;

import org.json.JSONObject;

public class StarPrintReceipt implements CommonAlertDialogFragment.Callback {

    Context context;
    Activity activity;
    /**
     * Text sizes passed to printText: size for plain lines, bigsize for "$big" lines, and medsize
     * for "$big" lines when the small print format is set.
     */
    public static int size=25,medsize=30,bigsize=35;
    String TAG="STARPrintReceipt";
    JSONObject jsonObject;
    RoundHelper roundHelper;
    PrintFormat pf;
    PrinterSettingManager settingManager;
    /**
     * Selects the bitmap width in printline and printText: 500 pixels when true, 384 otherwise.
     */
    public static boolean isnormal;
    PrinterSettings settings;
    /**
     * Current command builder; sendcommand replaces it with an empty one after every send, so it
     * only holds commands not yet sent.
     */
    ICommandBuilder builder;

    String cashprintermodel = "",cashprintertarget="";
    /**
     * The JSON passed here must hold a "data" string for printusingstar to read.
     */
    public StarPrintReceipt(Context c, Activity act, JSONObject json) {
        new MemoryCache().clear();
        this.context=c;
        this.activity=act;
        this.jsonObject=json;
        roundHelper = new RoundHelper(context);
        pf = new PrintFormat(c);
        cashprintermodel = M.getCashPrinterModel(context);
        cashprintertarget = M.getCashPrinterIP(context);

    }

    public void print() {
        // Fills the settings field that printusingstar, sendcommand and opendrawer depend on.
        settingManager = new PrinterSettingManager(context);
        settings = settingManager.getPrinterSettings();
        byte[] commands = "".getBytes();


        // The two timeouts passed are 10 s and 30 s, and results go to mCallback.
        Communication.sendCommands(this,commands, settings.getPortName(),
                settings.getPortSettings(),
                10000,   // 10000mS!!!
                30 * 1000,
                context,
                mCallback);
    }




    public void printusingstar(){
        Log.d(TAG,"STAR Print---");
        try{
            // A missing "data" key throws here; the catch below only logs it, so nothing prints.
            String data=jsonObject.getString("data");
            String[] lines=data.split("\n");
            File file = new File(AppConst.folder_dir+"logo.png");
            // The emulation comes from the model index in settings, so without a prior print()
            // call settings is null and the method ends in the catch.
            StarIoExt.Emulation emulation=ModelCapability.getEmulation(settings.getModelIndex());
            builder = StarIoExt.createCommandBuilder(emulation);
            builder.beginDocument();
            // The logo is printed only when the logo file exists and the logo custom-print option
            // is on.
            if (file.exists() && M.getCustomPrint(M.key_logo, context)) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                builder.appendBitmap(bitmap,false);
            }

            for (String line : lines) {
                // Blank prepared text is skipped, but the raw line, not the prepared text, decides
                // the divider, cut and big handling below.
                String print = GlobalsNew.prepareDataToPrint1(line);
                if (print.trim().length() > 0) {
                    if(pf.divider().equals(line)){
                        printline();
                    }
                    else if(line.contains("$cutt")){
                        // The cut is wrapped in line feeds, and each of the three is sent as its
                        // own job.
                        printNewLine();
                        cutpaper();
                        printNewLine();
                    }
                    else if(line.contains("$big")){
                        // Example: with the small format set, a "$big" line is drawn at 30,
                        // otherwise at 35; plain lines always use 25.
                        if(PrintFormat.setSize != PrintFormat.smallsize){
                            printText(print,bigsize,true,context);
                        }
                        else{
                            printText(print,medsize,true,context);
                        }
                    }
                    else{
                        printText(print,size,false,context);
                    }
                }
            }
            // Every helper above sends and replaces the builder, so endDocument lands on the
            // builder created by the last send, and only the commands appended since then go out
            // here.
            builder.endDocument();
            sendcommand(builder);

        }
        catch (Exception e){
            Log.d(TAG,"error:"+e.getMessage());
        }
    }


    /**
     * Empty callback: send results, including failures, are not checked.
     */
    private final Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(Communication.CommunicationResult communicationResult) {
        }
    };

    @Override
    public void onDialogResult(String tag, Intent bundle) {

    }



    /**
     * Builds one generic command block from the text with the stored printer's emulation and sends
     * it in a single call, without using the builder or settings fields.
     */
    public void printBill(String data){
        PrinterSettingManager printerSettingManager = null;
        printerSettingManager = new PrinterSettingManager(context);
        PrinterSettings printerSettings = printerSettingManager.getPrinterSettings();
        byte[] commands2;
        commands2 = PrintMainActivity.createGenericData(data, ModelCapability.getEmulation(printerSettings.getModelIndex()));
        Communication.sendCommands(this,commands2, printerSettings.getPortName(),
                printerSettings.getPortSettings(),
                10000,   // 10000mS!!!
                30 * 1000,
                context,
                mCallback);
    }

    /**
     * Like printBill, but the caller supplies port name, port settings and model index, so a
     * printer other than the stored one can be used.
     */
    public void printKitchen(Context context, String printingData, String PortName, String printerPortSettings, int getModelIndex) {
        byte[] commands2;
        commands2 = PrintMainActivity.createGenericData(printingData, ModelCapability.getEmulation(getModelIndex));
        Communication.sendCommands(this,commands2, PortName,printerPortSettings,10000,   30 * 1000,context,mCallback);
    }

    public void printNewLine(){
        builder.append("\n".getBytes());
        sendcommand(builder);
    }
    public void printline(){
        ReceiptBitmap instance = new ReceiptBitmap().getInstance();
        // Example: normal mode draws a 500-wide, 5-pixel-high strip with the line ending at x 450;
        // otherwise the strip is 384 wide and the line ends at 350.
        if(isnormal) {
            instance.init(500, 5);
            instance.drawNewLine((450));
        }
        else{
            instance.init(384, 5);
            instance.drawNewLine((350));
        }
        Bitmap bitmap = instance.getReceiptBitmap();
        builder.appendBitmap(bitmap,true);
        sendcommand(builder);
    }

    public void printText(String text,int size,boolean asbold,Context context){
        String[] lines=text.split("\n");
        ReceiptBitmap instance = new ReceiptBitmap().getInstance();

        // Allows 25 pixels per line plus one spare line; for example, a two-line text gets a
        // 75-pixel-high canvas whatever the text size.
        int bitmapsize=(lines.length+1) * 25;
        if(isnormal) {
            instance.init(500, bitmapsize);
        }
        else{
            instance.init(384, bitmapsize);
        }


        Log.d("here----","size---"+bitmapsize);

        for(String line:lines){
            instance.drawadvCenterText(line,size,asbold);
        }

        Bitmap bitmap=instance.getReceiptBitmap();
        // Copies the whole bitmap at its full size.
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        builder.appendBitmap(scaled,false);
        // Byte 10 is a line feed after the image.
        builder.append((byte) 10);
        sendcommand(builder);
    }

    /**
     * Sends whatever the given builder holds, then replaces the builder field with an empty one
     * for the same emulation, so later appends start from nothing.
     */
    public void sendcommand(ICommandBuilder builder){
        Communication.sendCommands(context,builder.getCommands(), settings.getPortName(),
                settings.getPortSettings(),
                10000,   // 10000mS!!!
                30 * 1000,
                context,
                mCallback);
        this.builder = StarIoExt.createCommandBuilder(ModelCapability.getEmulation(settings.getModelIndex()));
    }

    public void cutpaper(){
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        sendcommand(builder);
    }


    public void opendrawer(){
        // Creates a builder when opendrawer is the first call; this still needs settings from
        // print().
        if(builder == null){
            builder = StarIoExt.createCommandBuilder(ModelCapability.getEmulation(settings.getModelIndex()));
        }
        // Both peripheral channels are pulsed, covering a drawer wired to either one.
        builder.appendPeripheral (ICommandBuilder.PeripheralChannel.No1);
        builder.appendPeripheral (ICommandBuilder.PeripheralChannel.No2);
        sendcommand(builder);
    }
}
