/*
 * Turns receipt data into fixed-width text for thermal printers. Rows are padded, wrapped and
 * aligned into columns whose widths depend on the paper size, Arabic runs are wrapped for bidi
 * display, amounts are formatted, tax is split out of prices, and QR payload strings and bitmaps
 * are built. All layout methods read the static setSize, which the constructor or setPaperSize
 * writes. So the paper size must be set before text is formatted, and changing it through one
 * instance changes it for every instance and for the static wrap helpers. The padLine methods wrap
 * names with splitTxt or splitTxt1, pad each cell with setLength, and route Arabic text through
 * getBidiString.
 */
package com.brileno.royalpos.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.BidiFormatter;
import android.util.Log;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.utils.BitmapUtil;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Context used to read stored settings, strings and decimal counts. All width state is
 * static, so instances differ only in their Context.
 */
public class PrintFormat {
    Context context;
    /**
     * Line width in characters, shared by every instance and static method. It defaults to 40
     * until the constructor or setPaperSize reads the stored bill width. Layout methods compare it
     * against the four constants below, so any other value falls into their default branch.
     */
    public static int setSize = 40;
    String TAG = PrintFormat.class.getSimpleName();
    /**
     * The four widths treated as paper sizes. Each layout method picks its column widths by
     * matching setSize to one of these, with the normalsize widths as the fallback.
     */
    public static int smallsize = 30, size79 = 45, size80 = 48, normalsize = 40;

    public static int sunmi_font = 25;

    /**
     * Reads the stored bill width into the shared setSize, so constructing any instance resets the
     * width for all formatting that follows.
     */
    public PrintFormat(Context context) {
        this.context = context;
        if (Integer.valueOf(M.retriveVal(M.key_bill_width, this.context)) != null) {
            setSize = Integer.valueOf(M.retriveVal(M.key_bill_width, this.context));
        }

    }

    /**
     * Walks the string by code point rather than by char, so a supplementary character is stepped
     * over as one unit. It returns true on the first code point in U+0600..U+06E0. An empty string
     * returns false.
     */
    public static boolean isProbablyArabic(String rawData) {
        // simply checking one character doesn't work
        // because Arabic is in a certain interval of UNICODE
        for (int i = 0; i < rawData.length(); ) {
            int c = rawData.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Maps a requested width to one of the four known sizes, and any other number becomes
     * normalsize; for example "42" gives 40. A null or empty width re-reads the stored bill width
     * instead, taking that value without mapping it. Non-numeric text throws NumberFormatException
     * from parseInt.
     */
    public void setPaperSize(String width) {
        if (width == null || width.isEmpty()) {
            setSize = Integer.valueOf(M.retriveVal(M.key_bill_width, this.context));
        } else {
            if (Integer.parseInt(width) == smallsize) {
                setSize = smallsize;
            } else if (Integer.parseInt(width) == size79) {
                setSize = size79;
            } else if (Integer.parseInt(width) == size80) {
                setSize = size80;
            } else {
                setSize = normalsize;
            }
        }
        // Copies the chosen width into PrintFormatNew so both formatters lay out for the same
        // paper.
        PrintFormatNew.selSize = setSize;
        Log.d(TAG, "paper size:" + setSize);

    }

    /**
     * Word-wraps text into lines no longer than the name-column width for the current paper size:
     * 10, 23, 25 or 20 characters. These match the first-column width of padLine1 and padLine5,
     * which call it. Each word keeps a trailing space, and that space counts toward a line's
     * length.
     */
    public static ArrayList<String> splitTxt(String txt) {
        String[] temp = txt.split(" ");
        ArrayList<String> line = new ArrayList<>();
        String TEmp = "";
        int charLim = 0;
        if (setSize == smallsize) {
            charLim = 10;
        } else if (setSize == size79) {
            charLim = 23;
        } else if (setSize == size80) {
            charLim = 25;
        } else {
            charLim = 20;
        }
        for (String str : temp) {
            // Appending the space restores the separator that split removed, so joined words stay
            // spaced. Consecutive spaces in the input give empty words, and each becomes a single
            // space.
            str = str + " ";
            // A word that fits is appended to the last line when the joined result still fits,
            // otherwise it starts a new line. For example, with limit 20, "Chicken " (8) and
            // "Biryani " (8) join to 16, and a third word "Special " would make 24, so it opens a
            // second line.
            if (str.length() <= charLim) {
                if (line.isEmpty()) {
                    line.add(str);
                } else {
                    TEmp = line.get(line.size() - 1).concat(str);
                    if (TEmp.length() <= charLim) {
                        line.set(line.size() - 1, TEmp);
                    } else {
                        line.add(str);
                    }
                }
            } else {
                // A word longer than the limit is hard-cut into limit-sized pieces. If the last
                // line still has room, the word is first joined to it with an extra space, and the
                // first piece replaces that line so the gap is used before cutting.
                TEmp = str;
                boolean isCurrent = false;
                if (!line.isEmpty() && line.get(line.size() - 1).length() < charLim) {
                    TEmp = line.get(line.size() - 1) + " " + TEmp;
                    isCurrent = true;
                }
                // Ceiling division. For example, a 23-character chunk with limit 10 gives x = 3,
                // with pieces 0-10, 10-20 and 20-23.
                int x = TEmp.length() / charLim;
                if (TEmp.length() % charLim != 0) {
                    x += 1;
                }
                for (int i = 0; i < x; i++) {
                    int start = i * charLim;
                    int end = start + charLim;
                    if (end > TEmp.length()) {
                        end = TEmp.length();
                    }
                    if (isCurrent == true && i == 0) {
                        line.set(line.size() - 1, TEmp.substring(start, end));
                    } else {
                        line.add(TEmp.substring(start, end));
                    }
                }
            }
        }
        return line;
    }


    /**
     * Same wrapping as splitTxt, but the limit is the full line width setSize. padLine4 uses it to
     * wrap centred text across the whole paper.
     */
    public static ArrayList<String> splitTxt1(String txt) {
        int charLim = 0;
        charLim = setSize;
        String[] temp = txt.split(" ");
        ArrayList<String> line = new ArrayList<>();
        String TEmp = "";
        for (String str : temp) {
            str = str + " ";
            if (str.length() <= charLim) {
                if (line.isEmpty()) {
                    line.add(str);
                } else {
                    TEmp = line.get(line.size() - 1).concat(str);
                    if (TEmp.length() <= charLim) {
                        line.set(line.size() - 1, TEmp);
                    } else {
                        line.add(str);
                    }
                }
            } else {
                TEmp = str;
                boolean isCurrent = false;
                if (!line.isEmpty() && line.get(line.size() - 1).length() < charLim) {
                    TEmp = line.get(line.size() - 1) + " " + TEmp;
                    isCurrent = true;
                }
                int x = TEmp.length() / charLim;
                if (TEmp.length() % charLim != 0) {
                    x += 1;
                }
                for (int i = 0; i < x; i++) {
                    int start = i * charLim;
                    int end = start + charLim;
                    if (end > TEmp.length()) {
                        end = TEmp.length();
                    }
                    if (isCurrent == true && i == 0) {
                        line.set(line.size() - 1, TEmp.substring(start, end));
                    } else {
                        line.add(TEmp.substring(start, end));
                    }
                }
            }
        }
        return line;
    }


    /**
     * Lays out a four-column item row: the name left-aligned, column2 left-aligned, and column3
     * and column4 right-aligned. The row fits on one line when every cell fits, otherwise it
     * spreads over several rows. The result goes through getBidiString before it is returned.
     */
    public String padLine1(String column1, String column2, String column3, String column4) {
        String ret = "";
        Boolean namePrice = false;
        Boolean fitsOneLine = true;
        // Arabic text in the name is reordered into bidi runs before it is measured. Trailing
        // whitespace is dropped so it cannot force a wrap, and column2 gets a leading space that
        // separates it from the name.
        column1 = getBidiString(column1, 0).replaceAll("\\s+$", "");
        column2 = " " + column2;

        // column widths per paper size
        int f1 = 0, f2 = 0, f3 = 0, f4 = 0;
        // The widths for each size add up to the full line: 10+7+6+7=30, 23+4+9+9=45, 25+5+9+9=48
        // and 20+4+8+8=40.
        if (setSize == smallsize) {
            f1 = 10;
            f2 = 7;
            f3 = 6;
            f4 = 7;

        } else if (setSize == size79) {
            f1 = 23;
            f2 = 4;
            f3 = 9;
            f4 = 9;
        } else if (setSize == size80) {
            f1 = 25;
            f2 = 5;
            f3 = 9;
            f4 = 9;
        } else {
            f1 = 20;
            f2 = 4;
            f3 = 8;
            f4 = 8;
        }
        int d1 = 0, d2 = 0, d3 = 0, d4 = 0;
        // Each d value is the number of extra rows a column needs when cut at its width. The
        // largest becomes d1, the index of the last row to print.
        d1 = column1.length() / f1;
        d2 = column2.length() / f2;
        d3 = column4.length() / f4;
        // With namePrice false, as it is set here, column3 is measured and printed as its own
        // column.
        if (!namePrice)
            d4 = column3.length() / f3;
        else if (f3 > column3.length()) {
            fitsOneLine = namePrice;
        }


        if (d2 > d1) d1 = d2;
        if (!namePrice && d4 > d1) d1 = d4;
        if (d3 > d1) d1 = d3;

        // Single-row case: every column fits its width.
        if (f1 >= column1.length() && f2 >= column2.length() && (namePrice || f3 >= column3.length()) && f4 >= column4.length() && fitsOneLine) {
            ret = setLength(column1, f1, "left") + setLength(column2, f2, "left");
            if (!namePrice.booleanValue()) {
                ret = ret + setLength(column3, f3, "right");
            }
            ret = ret + setLength(column4, f4, "right");

        } else {
            // The name is word-wrapped, while the other columns are hard-cut into width-sized
            // slices. Row x takes characters x*width up to the next width, and a column whose text
            // has run out prints spaces.
            ArrayList<String> arPrd = new ArrayList<>();
            if (f1 >= column1.length()) {
                arPrd.add(column1);
            } else {
                arPrd = splitTxt(column1);
            }
            // Word wrapping can produce more lines than plain division predicts, so the row count
            // is raised to cover every wrapped name line.
            if (d1 < (arPrd.size() - 1)) {
                d1 = arPrd.size() - 1;
            }
            // Each pass rebuilds ret as the earlier rows plus one new row, so after the loop ret
            // holds all rows separated by newlines.
            for (int x = 0; x <= d1; x++) {
                String tempRet = "";
                if (arPrd.size() > x) {
                    tempRet = ret + setLength(arPrd.get(x), f1, "left");
                } else {
                    tempRet = ret + repeat(" ", f1);
                }
                int s2 = x * f2;
                int e2 = s2 + f2;
                if (e2 > column2.length()) {
                    e2 = column2.length();
                }
                // When s2 equals the length, substring(s2, s2) is empty and setLength pads it to
                // blanks, so both branches give f2 spaces. Only a start past the end takes the
                // repeat branch, which keeps substring from throwing.
                if (s2 > column2.length()) {
                    tempRet = tempRet + repeat(" ", f2);
                } else {
                    tempRet = tempRet + setLength(column2.substring(s2, e2), f2, "left");
                }

                if (!namePrice) {
                    int s3 = x * f3;
                    int e3 = s3 + f3;
                    if (e3 > column3.length()) {
                        e3 = column3.length();
                    }
                    if (s3 > column3.length()) {
                        tempRet = tempRet + repeat(" ", f3);
                    } else {
                        tempRet = tempRet + setLength(column3.substring(s3, e3), f3, "right");
                    }
                }

                int s4 = x * f4;
                int e4 = s4 + f4;
                if (e4 > column4.length()) {
                    e4 = column4.length();
                }
                if (s4 > column4.length()) {
                    tempRet = tempRet + repeat(" ", f4);
                } else {
                    tempRet = tempRet + setLength(column4.substring(s4, e4), f4, "right");
                }
                tempRet = tempRet + "\n";
                ret = tempRet;
            }
            // Removes the last row's newline so the caller decides the line breaks.
            if (ret.endsWith("\n")) {
                ret = ret.substring(0, ret.length() - 1);
            }
        }
        // Runs the assembled rows through getBidiString so Arabic runs in the final text are
        // wrapped for left-to-right output. When the text has Arabic, this also trims it.
        return getBidiString(ret, 0);
    }


    /**
     * Puts column1 on the left and column2 flush right on one setSize line, and falls back to
     * several lines when they don't fit. Null columns are treated as empty strings.
     */
    public String padLine2(String column1, String column2) {
        String ret = "";
        int width = 0;
        if (column1 == null)
            column1 = "";
        if (column2 == null)
            column2 = "";
        if (column1 != null) {
            width += column1.length();
        }
        if (column2 != null) {
            width += column2.length();
        }
        if (setSize != smallsize) {
            // For example, at width 40, "Total" and "120.00" give "Total" followed by "120.00"
            // right-aligned in 35 characters.
            if (width <= setSize) {
                if (column1.length() == 0 || column2.length() == 0) {
                    ret = column1 + column2;
                } else {
                    ret = column1 + setLength(column2, setSize - column1.length(), "right");
                }
            } else if (column1.length() > setSize) {
                int r1 = column1.length() / setSize;
                for (int x = 0; x <= r1; x++) {
                    int s1 = x * setSize;
                    int e1 = s1 + setSize;
                    if (e1 > column1.length()) {
                        e1 = column1.length();
                    }
                    ret = ret + setLength(column1.substring(s1, e1), setSize, "center") + "\n";
                }
                ret = ret + column2;
            } else {
                // Each column fits alone but not together, so each gets its own line.
                ret = column1 + "\n" + column2;
            }
        } else {

            // On 30-column paper the one-line case needs strictly fewer than 30 characters, which
            // leaves at least one space between the columns.
            if (width < smallsize) {
                if (column1.length() == 0 || column2.length()  == 0) {
                    ret = column1 + column2;
                } else {
                    ret = column1 + setLength(column2, smallsize - column1.length(), "right");
                }
            } else if (column1.length() > smallsize && column2.length() == 0) {
                int r1 = column1.length() / smallsize;
                for (int x = 0; x <= r1; x++) {
                    int s1 = x * smallsize;
                    int e1 = s1 + smallsize;
                    if (e1 > column1.length()) {
                        e1 = column1.length();
                    }
                    ret = ret + setLength(column1.substring(s1, e1), smallsize, "center") + "\n";
                }
            } else {
                // A non-empty pair that exactly fills 30 gets one leading space on column2. That
                // makes 31 characters, so the checks below send it to two lines.
                if (width == smallsize) {
                    column2 = setLength(column2,column2.length()+1, "right");
                }

                // sp1 is taken from the original total width minus column2's current length, so it
                // is column1's length less any space added above.
                int sp1 = width - column2.length();
                if (sp1 > column1.length()) {
                    ret = column1 + setLength(column2, smallsize - column1.length(), "right");
                } else if (column1.isEmpty()) {
                    ret = column2;
                } else if (!column1.isEmpty() && !column2.isEmpty() && (column1.length() + column2.length() > smallsize)) {
                    ret = column1 + "\n" + column2;
                } else {
                    // Remaining case: column1 is cut into sp1-wide centred chunks. column2 follows
                    // the first chunk, and each later chunk is followed by blanks of column2's
                    // width.
                    int r1 = column1.length() / sp1;
                    String tempRet = "";
                    for (int x = 0; x <= r1; x++) {
                        int s1 = x * sp1;
                        int e1 = s1 + sp1;
                        if (e1 > column1.length()) {
                            e1 = column1.length();
                        }
                        if (x == 0) {
                            ret = ret + setLength(column1.substring(s1, e1), sp1, "center") + column2 + "\n";
                        } else {
                            tempRet = tempRet + setLength(column1.substring(s1, e1), sp1, "center") + repeat(" ", column2.length()) + "\n";
                        }
                    }
                    ret = ret + tempRet;
                }
            }
        }

        // Drops the newline left by the chunk loops.
        if (ret.endsWith("\n")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }


    /**
     * On any paper but 30 columns, column2 is right-aligned in a fixed 15-character field after
     * column1, and setLength cuts longer values to 15. On 30-column paper, pairs up to 14
     * characters use an 8-character field, and longer pairs go through padLine2.
     */
    public String padLine3(String column1, String column2) {
        String ret = "";
        if (setSize != smallsize) {
            ret = column1 + setLength(column2, 15, "right");

        } else {
            if (column1.length() + column2.length() > 14) {
                ret = padLine2(column1, column2);
            } else {
                ret = column1 + setLength(column2, 8, "right");
            }
        }
        return ret;
    }

    /**
     * Centres text across the full line. Each newline-separated part is centred, and a part longer
     * than setSize is word-wrapped by splitTxt1 first. Text with no newline that already fits is
     * returned untouched, without centring padding.
     */
    public String padLine4(String column1) {
        String ret = "";
        int charLim = 0;
        charLim = setSize;
        if (column1.contains("\n")) {

            String[] temp = column1.split("\n");
            for (String str : temp) {
                if (str.length() <= charLim) {
                    ret = ret + setLength(str, charLim, "center") + "\n";
                } else {
                    ArrayList<String> arPrd = splitTxt1(str);
                    for (String rep : arPrd) {
                        ret = ret + setLength(rep, charLim, "center") + "\n";
                    }
                }
            }
        } else if (column1.length() > charLim) {
            ArrayList<String> arPrd = splitTxt1(column1);
            for (String rep : arPrd) {
                ret = ret + setLength(rep, charLim, "center") + "\n";
            }
        } else {
            ret = column1;
        }
        if (ret.endsWith("\n")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Three-column form of padLine1: the name left-aligned, a left-aligned second column and a
     * right-aligned third column. The widths again add up to the paper width: 10+10+10, 23+9+13,
     * 25+10+13 and 20+9+11.
     */
    public String padLine5(String column1, String column2, String column3) {
        String ret = "";

        column1 = getBidiString(column1, 0);

        column1 = column1.replaceAll("\\s+$", "");
        column2 = " " + column2;

        int f1 = 0, f2 = 0, f3 = 0;
        Boolean namePrice = false;
        int d1 = 0, d2 = 0, d3 = 0;


        // column widths per paper size
        if (setSize == smallsize) {
            f1 = 10;
            f2 = 10;
            f3 = 10;
        } else if (setSize == size79) {
            f1 = 23;
            f2 = 9;
            f3 = 13;
        } else if (setSize == size80) {
            f1 = 25;
            f2 = 10;
            f3 = 13;
        } else {
            f1 = 20;
            f2 = 9;
            f3 = 11;
        }
        // As in padLine1, the largest row count wins. For example, at width 40 a 15-character
        // third column gives d3 = 1, so there are two rows and the second holds its last 4
        // characters right-aligned.
        d1 = column1.length() / f1;
        d2 = column2.length() / f2;
        d3 = column3.length() / f3;

        if (d2 > d1) d1 = d2;

        if (d3 > d1) d1 = d3;

        if (f1 >= column1.length() && f2 >= column2.length() && f3 >= column3.length()) {
            ret = setLength(column1, f1, "left") + setLength(column2, f2, "left") + setLength(column3, f3, "right");
        } else {
            ArrayList<String> arPrd = new ArrayList<>();
            if (f1 >= column1.length()) {
                arPrd.add(column1);
            } else {
                arPrd = splitTxt(column1);
            }
            if (d1 < (arPrd.size() - 1)) {
                d1 = arPrd.size() - 1;
            }
            for (int x = 0; x <= d1; x++) {
                String tempRet = "";
                if (arPrd.size() > x) {
                    tempRet = ret + setLength(arPrd.get(x), f1, "left");
                } else {
                    tempRet = ret + repeat(" ", f1);
                }
                int s2 = x * f2;
                int e2 = s2 + f2;
                if (e2 > column2.length()) {
                    e2 = column2.length();
                }
                if (s2 > column2.length()) {
                    tempRet = tempRet + repeat(" ", f2);
                } else {
                    tempRet = tempRet + setLength(column2.substring(s2, e2), f2, "left");
                }


                int s3 = x * f3;
                int e3 = s3 + f3;
                if (e3 > column3.length()) {
                    e3 = column3.length();
                }
                if (s3 > column3.length()) {
                    tempRet = tempRet + repeat(" ", f3);
                } else {
                    tempRet = tempRet + setLength(column3.substring(s3, e3), f3, "right");
                }

                tempRet = tempRet + "\n";
                ret = tempRet;
            }
            if (ret.endsWith("\n")) {
                ret = ret.substring(0, ret.length() - 1);
            }
        }

        return getBidiString(ret, 0);
    }

    /**
     * Left-aligns text padded to setSize, hard-cutting rather than word-wrapping any line longer
     * than setSize. Text containing newlines is trimmed and each line is handled on its own.
     */
    public String alignLeft(String column1) {
        String ret = "";
        int charLim = 0;
        charLim = setSize;

        if (column1.contains("\n")) {
            String[] temp = column1.trim().split("\n");
            int x = 0;
            while (x < temp.length) {
                String str = temp[x];
                if (str.length() <= charLim) {
                    ret = ret + setLength(str, charLim, "left") + "\n";
                } else {
                    // t1 is the number of extra pieces; for example, 95 characters at 40 give
                    // pieces 0-40, 40-80 and 80-95. The first piece goes straight into ret, and
                    // later pieces collect in tempRet, which is appended once the line is done.
                    int t1 = str.length() / charLim;
                    String tempRet = "";
                    for (int y = 0; y <= t1; y++) {
                        int t3 = y * charLim;
                        int t2 = t3 + charLim;
                        if (t2 > str.length()) {
                            t2 = str.length();
                        }
                        if (y == 0) {
                            ret = ret + setLength(str.substring(t3, t2), charLim, "left") + "\n";
                        } else {
                            tempRet = tempRet + setLength(str.substring(t3, t2), charLim, "left") + "\n";
                        }
                    }
                    ret = ret + tempRet;
                }

                x++;
            }
        } else {
            int t1 = column1.length() / charLim;
            String tempRet = "";
            for (int y = 0; y <= t1; y++) {
                int t3 = y * charLim;
                int t2 = t3 + charLim;
                if (t2 > column1.length()) {
                    t2 = column1.length();
                }
                if (y == 0) {
                    ret = ret + setLength(column1.substring(t3, t2), charLim, "left") + "\n";
                } else {
                    tempRet = tempRet + setLength(column1.substring(t3, t2), charLim, "left") + "\n";
                }
            }
            ret = ret + tempRet;

        }
        if (ret.endsWith("\n")) {
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    /**
     * Pads str to len characters. Centre puts the smaller half of the padding on the left, so "ab"
     * in 5 becomes one space, "ab" and two spaces. Right puts all padding on the left, and any
     * other align value puts it on the right. A string already len or longer is cut to its first
     * len characters, so the result always has exactly len characters.
     */
    public String setLength(String str, int len, String align) {
        if ((len - str.length()) > 0) {
            if (align.equals("center")) {
                int t1 = (len - str.length()) / 2;
                return repeat(" ", t1) + str + repeat(" ", len - str.length() - t1);
            } else if (align.equals("right")) {
                return repeat(" ", len - str.length()) + str;
            } else {
                return str + repeat(" ", len - str.length());
            }
        } else {
            return str.substring(0, len);
        }
    }

    /**
     * Underscore rule sized by paper: 25 characters on 30-column paper and 45 on every other size.
     */
    public String divider() {
        String str = "";
        if (setSize == smallsize) {
            str = repeat("_", 25);
        } else {
            str = repeat("_", 45);
        }
        return str;
    }

    /**
     * Shorter underscore rule: 22 characters on 30-column paper and 32 otherwise.
     */
    public String deliverydivider() {
        String str = "";
        if (setSize == smallsize) {
            str = repeat("_", 22);
        } else {
            str = repeat("_", 32);
        }
        return str;
    }

    /**
     * Builds count NUL characters and replaces each with s. So repeat(" ", 3) gives three spaces,
     * a count of 0 gives an empty string, and a negative count throws NegativeArraySizeException.
     */
    protected String repeat(String s, int count) {
        return new String(new char[count]).replace("\0", s);
    }

    /**
     * Formats a numeric string with the number of decimals from M.getDecimalVal. Locale.ENGLISH
     * keeps the separator a dot, so "12.5" with 2 decimals gives "12.50". Non-numeric text is
     * returned as given, and null or blank input gives an empty string.
     */
    public String setFormat(String num) {
        String ret = "";
        if (num != null && num.trim().length() > 0) {
            try {
                double f = Double.parseDouble(num);
                ret = String.format(Locale.ENGLISH, "%." + M.getDecimalVal(context) + "f", f);
            } catch (NumberFormatException e) {
                ret = num;
            }
        }

        return ret;
    }
    /**
     * Same as setFormat, but always with two decimals; for example "3" gives "3.00".
     */
    public String setFormat1(String num) {
        String ret = "";
        if (num != null && num.trim().length() > 0) {
            try {
                double f = Double.parseDouble(num);
                ret = String.format(Locale.ENGLISH, "%.2f", f);
            } catch (NumberFormatException e) {
                ret = num;
            }
        }

        return ret;
    }

    /**
     * Returns non-Arabic input unchanged. Otherwise it splits the text into bidi runs with a
     * left-to-right default base, and wraps each run whose level differs from dir with
     * BidiFormatter.unicodeWrap plus a trailing space. dir 0 uses a left-to-right formatter and
     * any other value a right-to-left one. The result is trimmed, which also removes leading
     * padding.
     */
    public static String getBidiString(String input, int dir) {
        if (!isProbablyArabic(input))
            return input;
        boolean isRTL = true;
        if (dir == 0) {
            isRTL = false;
        }
        Bidi bidi = new Bidi(input, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        BidiFormatter formatter = BidiFormatter.getInstance(isRTL);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < bidi.getRunCount(); i++) {
            int start = bidi.getRunStart(i);
            int level = bidi.getRunLevel(i);
            // getRunLimit is exclusive, so each substring takes exactly one run.
            String s1 = input.substring(start, bidi.getRunLimit(i));
            if (level != dir) {
                s1 = formatter.unicodeWrap(s1) + " ";
            }
            line.append(s1);
        }
        String ret = line.toString().trim();
        return ret;

    }

    /**
     * Splits a price into gross, base and tax, returned as cal_price, cal_price_without_tax and
     * cal_tax. Type "1" treats the price as tax-inclusive and "0" adds tax on top. A null or blank
     * type means no tax, and any other type sets all three to zero.
     */
    public JSONObject priceCal(String type, double tax, double price) {
        Double newPrice = 0.0;
        Double newTax = 0.0;
        Double ttotal = price;
        if (type != null && type.trim().length() > 0) {
            if (type.equals("1")) {
                // price already includes tax
                newTax = ttotal - (ttotal * (100 / (100 + tax)));
                newPrice = ttotal;
                ttotal = ttotal - newTax;
            } else if (type.equals("0")) {
                // For example, price 100 at 18% gives tax 18 and gross 118, while the base stays
                // 100.
                newTax = (ttotal * tax) / 100;
                newPrice = ttotal + newTax;

            } else {
                newPrice = 0.0;
                newTax = 0.0;
                ttotal = 0.0;
            }
        } else {
            newPrice = ttotal;
            newTax = 0.0;

        }

        JSONObject json = new JSONObject();
        try {
            json.put("cal_price", newPrice);
            json.put("cal_price_without_tax", ttotal);
            json.put("cal_tax", newTax);
            Log.d(TAG, "------price json:--------");
            Log.d(TAG, "" + json);
        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * Builds the footer line from two print settings. The default-footer flag gives the powered-by
     * text, with the footer phone appended after a space when the phone flag is also on. With only
     * the phone flag, the phone number alone is used if it is non-empty, and with neither flag the
     * result is empty.
     */
    public String defFooterTxt() {
        String str = "";
        if (M.getCustomPrint(M.key_default_footer_text, context)) {
            if (M.getCustomPrint(M.key_footer_phone, context)) {
                str = context.getString(R.string.txt_powered_by) + " " + M.getfooterphone(context);
            } else {
                str = context.getString(R.string.txt_powered_by);
            }
        } else if (M.getCustomPrint(M.key_footer_phone, context)) {
            if (!M.getfooterphone(context).isEmpty())
                str = M.getfooterphone(context);
        }
        return str;
    }

    /**
     * Renders txt as a 300x300 bitmap through BitmapUtil. Any exception is printed and null is
     * returned, so callers must check for null.
     */
    public Bitmap generateQRCode(String txt) {
        Bitmap bmp = null;
        try {
            bmp = BitmapUtil.generateBitmap(txt, 9, 300, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
    /**
     * Builds a plain-text QR payload of labelled lines: the seller brand name and VAT number from
     * stored settings, then the time, VAT amount and invoice amount as passed in.
     */
    public String generateQRCodeTxt(String company,String time,String vatAmount,String invoiceAmount){
        String qrstr="Seller : "+ M.getBrandName(context)+"\n"+"Vat Num : "+M.getGST(context)+ "\nTime : " + time + "\n" + "VAT Amt : " + vatAmount +"\n"+ "Invoice Amt : " + invoiceAmount;
        return qrstr;
    }
    public String qrTxt(String name, String price) {
        String qrStr = "";
        String NAME2 = M.retriveVal(M.key_upi_id, context);
        qrStr = "upi://pay?pa=" + NAME2;
        String name1 = M.getBrandName(context) + "";
        if (name1 != null && !name1.isEmpty()) {
            qrStr = qrStr + "&pn=" + Uri.encode(name1);
        }
        if (name != null && !name.isEmpty()) {
            qrStr = qrStr + "&tn=" + Uri.encode(name);
        }
        if (price != null && !price.isEmpty()) {
            qrStr = qrStr + "&am=" + price + "&cu=INR";
        }
        return qrStr;
    }


    /**
     * Draws two lines of black 30px left-aligned text onto a fixed 220x200 bitmap: a fixed
     * greeting at y 50 and the given text at y 100, both from x 25. Text wider than the bitmap is
     * clipped, and no background is painted.
     */
    public Bitmap textAsBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = 220;
        int height = 200;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        String PHONE = "Welcome to ";
        canvas.drawText(PHONE, 25, 50, paint);
        canvas.drawText(text, 25, 100, paint);
        return image;
    }

    /**
     * Same as generateQRCode but 250x250, for a payload such as the one strgenerateUPIQR returns.
     * It returns null on failure.
     */
    public Bitmap generateUPIQR(String qrstr) {
        Bitmap bmp = null;
        try {
            bmp = BitmapUtil.generateBitmap(qrstr, 9, 250, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
    /**
     * Builds the payment link through qrTxt, with remark as the note and price as the amount, and
     * logs it before returning.
     */
    public String strgenerateUPIQR(String name, String remark, String price) {
        String qrstr = qrTxt(remark, price);
        Log.d(TAG, "upi qr:" + qrstr);
        return qrstr;
    }


}
