/*
 * Sends a text print job, with an optional logo and UPI QR code, to a network printer over a raw
 * TCP socket. initialice appends formatted text to the instance buffer and, unless a connect is
 * already running, starts SocketThread. SocketThread opens the socket and calls statusChange on
 * this object, which runs printNow on that background thread when the operative flag is set. It
 * then reports "OK" or an error through printerCallBack. The static initialicing, operative and
 * error flags are shared by all instances, while the socket, buffer and print options belong to
 * each instance.
 */
package com.brileno.royalpos.print.netprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.print.newbluetooth.PrinterCommands;
import com.brileno.royalpos.print.newbluetooth.Utils;
import com.brileno.royalpos.universalprinter.Globals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Implements the callback itself so that SocketThread can hand each connection result back to
 * statusChange on the same instance.
 */
public class AsyncNetPrint implements AsyncPrintCallBack {

    /**
     * These flags are static, so all instances share one connection state. While an instance's
     * own connect is running (connecting), that instance starts no second connect thread.
     */
    private static Boolean initialicing = false;
    private static Boolean operative = false;
    private static Boolean error = false;
    /**
     * Volatile because initialice sets it on the caller's thread and SocketThread clears it; it is
     * cleared before statusChange runs, so an initialice call made during the send starts a fresh
     * connect.
     */
    private volatile boolean connecting = false;
    private int configuredPrinterPort = 9100;
    private String configuredPrinterIp = "192.168.9.150";
    /**
     * These belong to each instance, so each job keeps its own logo and QR handling.
     */
    private boolean islogoprint = false;
    private boolean iskitchenprint = false;
    private Socket printerSocket;
    public AsyncPrintCallBack printerCallBack = null;
    private String internalClassName = "posprinterdriver_AsyncNetPrint";
    /**
     * Accumulates formatted text across initialice calls until a successful send clears it; a
     * connect failure or a send IOException leaves it in place for the next attempt.
     */
    private String dataToPrint = "";
    byte[] newline = PrinterCommands.FEED_LINE;
    byte[] papercut = PrinterCommands.FEED_PAPER_AND_CUT;

    /**
     * Appends the formatted data to the buffer, so calls with text A and then B before the connect
     * finishes send A's formatted text followed by B's over one socket. The IP and port are stored
     * here and read by SocketThread only when it runs.
     */
    public void initialice(String data, String printerIp, int printerPort, boolean islogoprint, boolean iskitchenprint) {
        this.islogoprint = islogoprint;
        this.iskitchenprint = iskitchenprint;
        Log.i(internalClassName, "initialice");
        // Without a UPI QR code the job is cut right away; otherwise the cut follows the QR code
        if (iskitchenprint) {
            setDataToPrint(getDataToPrint() + Globals.prepareDataToPrint(data));
        } else {
            if (AppConst.upi_qrcode != null)
                setDataToPrint(getDataToPrint() + Globals.printdatawithoutcut(data));
            else
            setDataToPrint(getDataToPrint() + Globals.prepareDataToPrint(data));
        }
        setConfiguredPrinterIp(printerIp);
        setConfiguredPrinterPort(printerPort);

        // While this instance's connect is in progress, this call only adds to its buffer and starts no thread.
        if (!connecting) {
            Log.i(internalClassName,"");
            // Set before the thread starts so that a second call on this instance cannot start
            // another connect in the meantime.
            connecting = true;
            setInitialicing(true);
            Runnable socketThread = new SocketThread();
            ((SocketThread) socketThread).socketCallBack = this;
            new Thread(socketThread).start();
        }
        else
            Log.i(internalClassName,"Socket is Initialicing");
    }

    /**
     * Writes the buffered job to the open socket and then closes it. It does nothing, and keeps
     * the buffer, when the operative flag is false or the socket is not connected. Logo bytes go
     * first, then the text, and for non-kitchen jobs with a QR code a feed line, the QR image and
     * a cut.
     */
    public void printNow() {
        Log.i(internalClassName, "printNow");
        Log.i(internalClassName,this.getDataToPrint());
        Boolean continuar=false;
        if (getOperative()) {
            Log.i(internalClassName,"Socket data isConnected"+ String.valueOf(printerSocket.isConnected() )+" isClosed"+String.valueOf(printerSocket.isClosed()));
            if (printerSocket.isConnected())
                continuar=true;
        }
        if (continuar) {
            DataOutputStream data_out = null;
            try {
                data_out = new DataOutputStream(printerSocket.getOutputStream());
                String data = getDataToPrint();


                byte [] qrCode = null;
                // Kitchen tickets never carry the QR code, so it is rendered only for receipts
                // while AppConst.upi_qrcode is set.
                if((iskitchenprint==false)&&(AppConst.upi_qrcode != null)) {
                    qrCode = Utils.decodeBitmap(AppConst.upi_qrcode);
                }

                if(islogoprint==true) {
                    File file = new File(AppConst.folder_dir + "logo.png");
                    // A missing logo file is skipped without error, and the rest of the job still
                    // prints.
                    if (file.exists()) {
                        Bitmap logonew = BitmapFactory.decodeFile(file.getAbsolutePath());
                        byte[] logo_new = PrinterCommands.ESC_ALIGN_CENTER;
                        byte[] newline1 = PrinterCommands.FEED_LINE;
                        byte[] logoprint = Utils.decodeBitmap(logonew);
                        // Center alignment is sent ahead of the logo bitmap so the image prints
                        // centered.
                        data_out.write(logo_new, 0, logo_new.length);
                        data_out.write(logoprint, 0, logoprint.length);
                    }
                }
                byte[] print =null;

                print = Globals.stringToBytesASCII(data);

                if (iskitchenprint == true)
                    data_out.write(print, 0, print.length);
                else {
                    if (AppConst.upi_qrcode != null) {
                        data_out.write(print, 0, print.length);
                        data_out.write(newline, 0, newline.length);
                        data_out.write(qrCode, 0, qrCode.length);
                        data_out.write(papercut, 0, papercut.length);
                    }else
                    data_out.write(print, 0, print.length);
                }
                // Flushed before close so all buffered bytes reach the printer; since the socket
                // is closed after each job, every print needs a fresh connect through initialice.
                data_out.flush();
                Log.i(internalClassName, "Send data OK:" + this.getDataToPrint());
                printerSocket.close();
                // Resetting the shared flags here leaves error false, which statusChange reads
                // afterwards to decide whether to report OK.
                setInitialicing(false);
                setOperative(false);
                setError(false);
                this.setDataToPrint("");
            } catch (UnknownHostException e) {
                // A send the socket failed keeps the job, as a failed connect does, so the retry prints it.
                Log.i(internalClassName, "printErrorResult A1");
                closePrinterSocket();
                setInitialicing(false);
                setOperative(false);
                setError(true);
                e.printStackTrace();
            } catch (IOException e) {
                Log.i(internalClassName, "printErrorResult A2");
                closePrinterSocket();
                setInitialicing(false);
                setOperative(false);
                setError(true);
                e.printStackTrace();
            }
            catch(Exception exception)
            {
                // Unlike the UnknownHostException and IOException cases, any other failure clears
                // the buffer, so the job is dropped rather than kept for another attempt.
                exception.printStackTrace();
                Log.i(internalClassName, "printErrorResult A3"+exception.toString());
                closePrinterSocket();
                setInitialicing(false);
                setOperative(false);
                setError(true);
                this.setDataToPrint("");
            }

        }
    }

    /**
     * Used on the failure paths; a failing close is only logged, so the flag resets that follow it
     * still run.
     */
    private void closePrinterSocket() {
        try {
            printerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results this object receives are only logged; outcomes go outward through printerCallBack.
     */
    public void printErrorResult(String Error) {
        Log.i(internalClassName, "printErrorResult");
    }

    public void printResult(String result) {
        Log.i(internalClassName, "printResult");
    }

    /**
     * Called by SocketThread after each connect attempt, whether it succeeded or failed. If the
     * connect worked but the send failed, printNow sets error, so this reports the failure and not
     * OK. After a failed connect, only the error branch runs.
     */
    public void statusChange() {
        Log.i(internalClassName, "statusChange");
        if (getOperative()) {
            Log.i(internalClassName,"socket.isConnected="+String.valueOf(printerSocket.isConnected()));
            printNow();
            // printNow catches its own exceptions and marks a failed send as an error, so "OK" is
            // reported only when no error was set.
            if (printerCallBack != null && !getError())
                printerCallBack.printResult("OK");
        }
        if (getError()) {
            Log.i(internalClassName,"Error detected in socked");
            if (printerCallBack != null)
                printerCallBack.printErrorResult("Error detected in socked");
        }
    }

    /**
     * @return the configuredPrinterIp
     */
    public String getConfiguredPrinterIp() {
        return configuredPrinterIp;
    }

    /**
     * @return the configuredPrinterPort
     */
    public int getConfiguredPrinterPort() {
        return configuredPrinterPort;
    }

    /**
     * @return the error
     */
    public static Boolean getError() {
        return error;
    }

    /**
     * @return the initialicing
     */
    public static Boolean getInitialicing() {
        return initialicing;
    }

    /**
     * @return the operative
     */
    public static Boolean getOperative() {
        return operative;
    }

    /**
     * @param configuredPrinterIp the configuredPrinterIp to set
     */
    public void setConfiguredPrinterIp(String configuredPrinterIp) {
        this.configuredPrinterIp = configuredPrinterIp;
    }

    /**
     * @param configuredPrinterPort the configuredPrinterPort to set
     */
    public void setConfiguredPrinterPort(int configuredPrinterPort) {
        this.configuredPrinterPort = configuredPrinterPort;
    }

    /**
     * @param aError the error to set
     */
    public static void setError(Boolean aError) {
        error = aError;
    }

    /**
     * @param aInitialicing the initialicing to set
     */
    public static void setInitialicing(Boolean aInitialicing) {
        initialicing = aInitialicing;
    }

    /**
     * @param aOperative the operative to set
     */
    public static void setOperative(Boolean aOperative) {
        operative = aOperative;
    }

    /**
     * Runs the blocking host lookup and socket connect off the caller's thread, then hands control
     * to socketCallBack.statusChange. socketCallBack must be set before the thread starts, as
     * initialice does.
     */
    class SocketThread implements Runnable {

        public AsyncPrintCallBack socketCallBack = null;
        
        public void run() {
            Log.i(internalClassName, "run 1");
            setInitialicing(true);
            setOperative(false);
            setError(false);
            try {
                Log.i(internalClassName, "run 2");
                InetAddress serverAddr = InetAddress.getByName(getConfiguredPrinterIp());
                // Assigned on the background thread and read by printNow, which statusChange calls
                // on this same thread.
                printerSocket = new Socket(serverAddr, getConfiguredPrinterPort());
                setInitialicing(false);
                // Cleared on the success path and in both failure paths, so a later initialice can
                // start a new connect whatever the outcome of this one.
                connecting = false;
                setOperative(true);
                setError(false);
                socketCallBack.statusChange();
            } catch (UnknownHostException e) {
                Log.i(internalClassName, "run ER 1");
                setInitialicing(false);
                connecting = false;
                setOperative(false);
                setError(true);
                socketCallBack.statusChange();
                e.printStackTrace();
            } catch (IOException e) {
                Log.i(internalClassName, "run ER 2");
                setInitialicing(false);
                connecting = false;
                setOperative(false);
                setError(true);
                e.printStackTrace();
                socketCallBack.statusChange();
            }
        }
    }

    /**
     * @return the dataToPrint
     */
    public String getDataToPrint() {
        return dataToPrint;
    }

    /**
     * @param dataToPrint the dataToPrint to set
     */
    public void setDataToPrint(String dataToPrint) {
        this.dataToPrint = dataToPrint;
    }
}
