package com.brileno.royalpos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brileno.royalpos.model.M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receipt layout rules of PrintFormat: line width from the paper setting, the four item
 * columns, right-aligned totals, wrapping of long names, the amount format.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintFormatTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paperWidthSettingGivesTheLineWidth() {
        PrintFormat pf = new PrintFormat(context);
        assertEquals(40, PrintFormat.setSize);                 // nothing saved: 78 mm
        M.saveVal(M.key_bill_width, "" + PrintFormat.smallsize, context);
        new PrintFormat(context);
        assertEquals(30, PrintFormat.setSize);
        pf.setPaperSize("48");
        assertEquals(48, PrintFormat.setSize);
        pf.setPaperSize("52");                                 // unknown width
        assertEquals(PrintFormat.normalsize, PrintFormat.setSize);
        pf.setPaperSize("");                                   // back to the saved one
        assertEquals(30, PrintFormat.setSize);
    }

    @Test
    public void itemRowHasFourColumnsFillingTheLine() {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize("40");
        String row = pf.padLine1("Masala Dosa", "2", "60.00", "120.00");
        assertEquals(40, row.length());
        assertEquals("Masala Dosa         ", row.substring(0, 20));
        assertEquals(" 2  ", row.substring(20, 24));
        assertEquals("   60.00", row.substring(24, 32));
        assertEquals("  120.00", row.substring(32, 40));

        pf.setPaperSize("30");
        assertEquals(30, pf.padLine1("Tea", "1", "10.00", "10.00").length());
        pf.setPaperSize("48");
        assertEquals(48, pf.padLine1("Tea", "1", "10.00", "10.00").length());
    }

    @Test
    public void longItemNameWrapsInsideTheNameColumn() {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize("40");
        String[] rows = pf.padLine1("Chicken Tikka Masala Large", "1", "250.00", "250.00").split("\n");
        assertEquals(2, rows.length);
        assertEquals("Chicken Tikka", rows[0].substring(0, 20).trim());
        assertTrue(rows[0].endsWith("250.00"));
        assertEquals("Masala Large", rows[1].substring(0, 20).trim());
        assertEquals(40, rows[1].length());
    }

    @Test
    public void totalIsRightAlignedAndAmountsUseTheDecimals() {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize("48");
        String total = pf.padLine2("Total", pf.setFormat("145"));
        assertEquals(48, total.length());
        assertTrue(total.startsWith("Total "));
        assertTrue(total.endsWith("145.00"));
        // label and amount too wide for one line: the amount goes below
        pf.setPaperSize("30");
        assertEquals("Grand total including all taxes\n1,45,000.00",
                pf.padLine2("Grand total including all taxes", "1,45,000.00"));
        assertEquals("abc", pf.setFormat("abc"));
        assertEquals("", pf.setFormat(" "));
        assertEquals(25, pf.divider().length());
        pf.setPaperSize("40");
        assertEquals(45, pf.divider().length());
    }

    /** A label wider than the line on 40-column paper keeps its amount below it (the amount was lost). */
    @Test
    public void labelWiderThanTheLineKeepsItsAmount() {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize("40");
        String line = pf.padLine2("Complimentary dessert voucher for table 12", "1,250.00");
        assertTrue(line, line.endsWith("1,250.00"));
    }

    /** On small paper a wrapped item name keeps every letter in its ten-column name cell. */
    @Test
    public void smallPaperWrappedNameKeepsEveryLetter() {
        PrintFormat pf = new PrintFormat(context);
        pf.setPaperSize("30");
        StringBuilder name = new StringBuilder();
        for (String row : pf.padLine1("Veg Biryani Large", "1", "90.00", "90.00").split("\n"))
            name.append(row.substring(0, 10).trim()).append(' ');
        assertEquals("Veg Biryani Large", name.toString().trim());
    }

    /** Double width and double height are GS ! with the width in the high nibble, the height in the low one. */
    @Test
    public void doubleWidthAndDoubleHeightTextSizes() {
        byte[] wide = new EscPosBuilder().setTextSize(2, 1).build();
        byte[] tall = new EscPosBuilder().setTextSize(1, 2).build();
        assertEquals(0x10, wide[wide.length - 1]);
        assertEquals(0x01, tall[tall.length - 1]);
    }

    /** A logo's transparent background prints as paper; only its dark pixels print black. */
    @Test
    public void transparentLogoBackgroundPrintsWhite() {
        Bitmap logo = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.TRANSPARENT);
        logo.setPixel(0, 0, Color.BLACK);
        byte[] raster = EscPosUtils.bitmapToEscPos(logo, 384);
        assertEquals((byte) 0x80, raster[4]);
    }
}
