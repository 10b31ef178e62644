/*
 * Builds lists of preset quantity and amount strings. wList picks quantity presets by unit name,
 * and aList returns amounts read as comma-separated text from M.key_weight_amount, or a built-in
 * list when nothing is stored. amountchip draws on the same source but keeps only the amounts at
 * or above a given price. In each method AppConst.ismoradiya chooses between two built-in
 * variants; built-in amounts pass through PrintFormat.setFormat, while stored ones are returned as
 * written.
 */
package com.brileno.royalpos.helper;

import android.content.Context;

import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeightHelper {

    /**
     * Units that get small quantity presets in wList; matching is exact and case-sensitive, since
     * ArrayList.contains compares with String.equals.
     */
    String scale1[] = {"PIECES","LITRE","KILOGRAM","METRIC_TON","OUNCE","POUND","STONE","SHORT_TON","LONG_TON"};
    /**
     * Units that get presets in hundreds; a unit found in neither array gets an empty list.
     */
    String scale2[]={"MILLILITRE", "MICROGRAM","MILLIGRAM","GRAM"};

    /**
     * Builds a new list on each call; a null or unknown scale returns it empty, and scale1 is
     * checked before scale2.
     */
    public ArrayList<String> wList(String scale,Context context) {
        // The arrays are copied into lists so that contains can be used for the unit lookup.
        ArrayList<String> list_scale1 = new ArrayList<String>(Arrays.asList(scale1));
        ArrayList<String> list_scale2 = new ArrayList<String>(Arrays.asList(scale2));
        ArrayList<String> temp=new ArrayList<>();
        if(list_scale1.contains(scale))
        {
           // 30 entries: 1 and 1.25, every half from 1.5 to 10, then each whole number from 11 to
           // 20.
           if(AppConst.ismoradiya(context)) {
               temp.add("1");
               temp.add("1.25");
               temp.add("1.5");
               temp.add("2");
               temp.add("2.5");
               temp.add("3");
               temp.add("3.5");
               temp.add("4");
               temp.add("4.5");
               temp.add("5");
               temp.add("5.5");
               temp.add("6");
               temp.add("6.5");
               temp.add("7");
               temp.add("7.5");
               temp.add("8");
               temp.add("8.5");
               temp.add("9");
               temp.add("9.5");
               temp.add("10");
               temp.add("11");
               temp.add("12");
               temp.add("13");
               temp.add("14");
               temp.add("15");
               temp.add("16");
               temp.add("17");
               temp.add("18");
               temp.add("19");
               temp.add("20");
           }
           else{
               // Whole numbers 1 to 10, as plain text with no formatting.
               for (int i=1;i<=10;i++)
                   temp.add(i+"");
           }
        }
        else if(list_scale2.contains(scale))
        {
            // Nine entries from 100 to 750, against fourteen from 100 to 1000 in the other
            // variant.
            if(AppConst.ismoradiya(context)) {
                temp.add("100");
                temp.add("150");
                temp.add("200");
                temp.add("250");
                temp.add("300");
                temp.add("400");
                temp.add("500");
                temp.add("600");
                temp.add("750");
            }
            else{
                temp.add("100");
                temp.add("125");
                temp.add("150");
                temp.add("200");
                temp.add("250");
                temp.add("300");
                temp.add("400");
                temp.add("500");
                temp.add("600");
                temp.add("700");
                temp.add("750");
                temp.add("800");
                temp.add("900");
                temp.add("1000");
            }

        }
        // These values are unformatted, unlike the built-in amounts from aList and amountchip.
        return temp;
    }
    /**
     * Returns every amount with no filtering; a saved list replaces the built-in one entirely.
     */
    public ArrayList<String> aList(Context context) {
        PrintFormat printFormat=new PrintFormat(context);
        ArrayList<String> temp = new ArrayList<>();
        // Read on each call, so a newly saved list appears on the next call.
        String weightamounts= M.retriveVal(M.key_weight_amount,context);
        if(weightamounts != null && !weightamounts.isEmpty()){
            // Split on commas with no trimming, so stored entries come back exactly as written and
            // are not passed through PrintFormat.
            List<String> items_list=Arrays.asList(weightamounts.split(","));
            // Copied because Arrays.asList gives a fixed-size list, while callers receive a
            // resizable ArrayList.
            temp=new ArrayList<>(items_list);
        }else {
            // 29 amounts from 30 to 2000, in ascending order.
            if (AppConst.ismoradiya(context)) {
                temp.add(printFormat.setFormat("30"));
                temp.add(printFormat.setFormat("40"));
                temp.add(printFormat.setFormat("50"));
                temp.add(printFormat.setFormat("60"));
                temp.add(printFormat.setFormat("70"));
                temp.add(printFormat.setFormat("80"));
                temp.add(printFormat.setFormat("90"));
                temp.add(printFormat.setFormat("100"));
                temp.add(printFormat.setFormat("150"));
                temp.add(printFormat.setFormat("200"));
                temp.add(printFormat.setFormat("250"));
                temp.add(printFormat.setFormat("300"));
                temp.add(printFormat.setFormat("400"));
                temp.add(printFormat.setFormat("500"));
                temp.add(printFormat.setFormat("600"));
                temp.add(printFormat.setFormat("700"));
                temp.add(printFormat.setFormat("800"));
                temp.add(printFormat.setFormat("900"));
                temp.add(printFormat.setFormat("1000"));
                temp.add(printFormat.setFormat("1100"));
                temp.add(printFormat.setFormat("1200"));
                temp.add(printFormat.setFormat("1300"));
                temp.add(printFormat.setFormat("1400"));
                temp.add(printFormat.setFormat("1500"));
                temp.add(printFormat.setFormat("1600"));
                temp.add(printFormat.setFormat("1700"));
                temp.add(printFormat.setFormat("1800"));
                temp.add(printFormat.setFormat("1900"));
                temp.add(printFormat.setFormat("2000"));
            } else {
                // Sixteen amounts from 10 to 2000, followed by 1 to 9, so this list is not in
                // ascending order.
                temp.add(printFormat.setFormat("10"));
                temp.add(printFormat.setFormat("20"));
                temp.add(printFormat.setFormat("30"));
                temp.add(printFormat.setFormat("40"));
                temp.add(printFormat.setFormat("50"));
                temp.add(printFormat.setFormat("60"));
                temp.add(printFormat.setFormat("70"));
                temp.add(printFormat.setFormat("80"));
                temp.add(printFormat.setFormat("90"));
                temp.add(printFormat.setFormat("100"));
                temp.add(printFormat.setFormat("150"));
                temp.add(printFormat.setFormat("200"));
                temp.add(printFormat.setFormat("250"));
                temp.add(printFormat.setFormat("300"));
                temp.add(printFormat.setFormat("500"));
                temp.add(printFormat.setFormat("2000"));
                // i < 10 stops at 9, so 10 is not added a second time.
                for (int i = 1; i < 10; i++)
                    temp.add(printFormat.setFormat("" + i));
            }
        }
        return temp;
    }
    /**
     * Keeps the amounts not below totalitem_price, in their original order; with a price of 75,
     * the non-ismoradiya built-in list yields 80, 90, 100, 150, 200, 250, 300, 500 and 2000, and a
     * price above every amount yields an empty list.
     */
    public ArrayList<String> amountchip(double totalitem_price,Context context) {
        PrintFormat printFormat=new PrintFormat(context);
        ArrayList<String> temp = new ArrayList<>();
        ArrayList<String> filtertemp = new ArrayList<>();
        String weightamounts= M.retriveVal(M.key_weight_amount,context);
        if(weightamounts != null && !weightamounts.isEmpty())
        {
            // Each stored entry is parsed with Double.valueOf for the comparison but kept as its
            // original text, so "50,100,200" with a price of 75 gives "100" and "200".
            List<String> items_list=Arrays.asList(weightamounts.split(","));
            for(int i=0;i<items_list.size();i++)
            {
               if(Double.valueOf(items_list.get(i))>=totalitem_price)
               {
                   filtertemp.add(items_list.get(i));
               }
            }
        }
        else {
            // The built-in lists match aList's, except that the non-ismoradiya one lacks the
            // appended 1 to 9.
            if(AppConst.ismoradiya(context)){
                temp.add(printFormat.setFormat("30"));
                temp.add(printFormat.setFormat("40"));
                temp.add(printFormat.setFormat("50"));
                temp.add(printFormat.setFormat("60"));
                temp.add(printFormat.setFormat("70"));
                temp.add(printFormat.setFormat("80"));
                temp.add(printFormat.setFormat("90"));
                temp.add(printFormat.setFormat("100"));
                temp.add(printFormat.setFormat("150"));
                temp.add(printFormat.setFormat("200"));
                temp.add(printFormat.setFormat("250"));
                temp.add(printFormat.setFormat("300"));
                temp.add(printFormat.setFormat("400"));
                temp.add(printFormat.setFormat("500"));
                temp.add(printFormat.setFormat("600"));
                temp.add(printFormat.setFormat("700"));
                temp.add(printFormat.setFormat("800"));
                temp.add(printFormat.setFormat("900"));
                temp.add(printFormat.setFormat("1000"));
                temp.add(printFormat.setFormat("1100"));
                temp.add(printFormat.setFormat("1200"));
                temp.add(printFormat.setFormat("1300"));
                temp.add(printFormat.setFormat("1400"));
                temp.add(printFormat.setFormat("1500"));
                temp.add(printFormat.setFormat("1600"));
                temp.add(printFormat.setFormat("1700"));
                temp.add(printFormat.setFormat("1800"));
                temp.add(printFormat.setFormat("1900"));
                temp.add(printFormat.setFormat("2000"));
            } else {
            // This general list is used only when ismoradiya is false.
            temp.add(printFormat.setFormat("10"));
            temp.add(printFormat.setFormat("20"));
            temp.add(printFormat.setFormat("30"));
            temp.add(printFormat.setFormat("40"));
            temp.add(printFormat.setFormat("50"));
            temp.add(printFormat.setFormat("60"));
            temp.add(printFormat.setFormat("70"));
            temp.add(printFormat.setFormat("80"));
            temp.add(printFormat.setFormat("90"));
            temp.add(printFormat.setFormat("100"));
            temp.add(printFormat.setFormat("150"));
            temp.add(printFormat.setFormat("200"));
            temp.add(printFormat.setFormat("250"));
            temp.add(printFormat.setFormat("300"));
            temp.add(printFormat.setFormat("500"));
            temp.add(printFormat.setFormat("2000"));
            }

            // Built-in amounts are compared by parsing their formatted text back with
            // Double.valueOf.
            for(int i=0;i<temp.size();i++)
            {
                // >= keeps an amount equal to the price, so a price of exactly 100 still offers
                // 100.
                if(Double.valueOf(temp.get(i))>=totalitem_price)
                {
                    filtertemp.add(temp.get(i));
                }
            }
        }

        // Only filtertemp is returned; temp serves only as the pool for the built-in case.
        return filtertemp;
    }
}
