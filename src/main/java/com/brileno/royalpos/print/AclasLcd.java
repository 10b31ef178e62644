/*
 * Sends LCD commands to an AclasDevice handle. Each public command builds a byte payload and
 * passes it to AclasWrite with its length and a third argument that depends on the command: 1 for
 * text and clearing, 2 for the light flag and 3 for contrast. Every command goes through devLcd,
 * so it must hold an open device before any of them is called.
 */
package com.brileno.royalpos.print;

import aclasdriver.AclasDevice;

import android.content.Context;
import android.graphics.Bitmap;

public class AclasLcd {
   private final String tag = "AclasLcd";
   private AclasDevice devLcd = null;
   private int iLcdWidth = -1;
   private int iLcdHeight = -1;

   public AclasLcd(Context c) { }

   public void closeLcd() {
      this.devLcd.AclasClose();
   }

   public void setLcdLight(boolean b) {
      byte[] btestdata = new byte[1];
      // The flag is sent as a single byte, 1 for on and 0 for off.
      btestdata[0] = (byte)(b?1:0);
      this.devLcd.AclasWrite(btestdata, 1, 2);
   }

   public void setLcdContrast(int iContrast) {
      byte[] btestdata = new byte[1];
      // Only the low eight bits of iContrast survive the cast, so 300 is sent as 44.
      btestdata[0] = (byte)iContrast;
      this.devLcd.AclasWrite(btestdata, 1, 3);
   }

   public void writeText(byte[] bBuf, int iLen) {
      this.devLcd.AclasWrite(bBuf, iLen, 1);
   }

   public void clearLcd() {
      byte[] btestdata = new byte[1];
      // Clearing is one control byte sent with the same third argument as text.
      btestdata[0] = 12;
      this.devLcd.AclasWrite(btestdata, 1, 1);
   }

   public int getLcdHeight() {
      return this.iLcdHeight;
   }

   public int getLcdWidth() {
      return this.iLcdWidth;
   }

   public boolean openLcd(int iDev) {
      return false;
   }

   private void createLcd() {
   }

   public void writeBitmap(Bitmap b) {
   }

   public void writeMessage(String msg, int x) {
   }
}
