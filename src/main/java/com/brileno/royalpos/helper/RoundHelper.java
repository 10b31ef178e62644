/*
 * Rounds a sale total to a stored cash-rounding step and formats it, and reads a cash-rounding
 * amount from a JSON reply. The constructor loads the rule once, via M.getRoundFormat and
 * M.getRoundBoundary, into rule_tag and val_interval, which applyRoundFormat then uses for each
 * total it is given. If rounding is off, or the boundary is empty or lacks those keys, both stay 0
 * and totals are only formatted. The static interval_val and rounding_id are shared by all
 * instances.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.util.Log;

import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RoundHelper {

    /**
     * Static, and written only when a constructor reads all three keys; otherwise they keep
     * whatever value they had before.
     */
    public static String interval_val="", rounding_id = "0";
    /**
     * Only a step of exactly 1, 0.5 or 0.05 selects a rounding branch; any other step leaves
     * totals unrounded.
     */
    double val_interval = 0.0;
    int rule_tag = 0;

    String TAG = "RoundHelper";


    Context context;

    public RoundHelper(Context ctx) {
        context = ctx;

        if (M.getRoundFormat(context)) {
            String roundBoundary = M.getRoundBoundary(context);

            if (roundBoundary != null && roundBoundary.trim().length() > 0) {
                try {
                    // A missing key throws JSONException, which is swallowed; a missing
                    // rounding_id still leaves rule_tag and val_interval set.
                    JSONObject roundJObj = new JSONObject(roundBoundary);
                    String rTag = roundJObj.getString("rule_tag");
                    String valInterval = roundJObj.getString("val_interval");

                    if (rTag != null && rTag.trim().length() > 0) {
                        rule_tag = Integer.parseInt(rTag);
                    }

                    if (valInterval != null && valInterval.trim().length() > 0) {
                        val_interval = Double.parseDouble(valInterval);
                    }
                    rounding_id = roundJObj.getString("rounding_id");
                    interval_val = valInterval;
                } catch (JSONException ex) {
                }
            }
        }
    }


    /**
     * Splits the String.valueOf form at the point, so 12.37 gives integerValue "12" and
     * decimalPart 0.37; a whole total, or M.getDecimalVal returning "3", skips rounding and is
     * only formatted.
     */
    public String applyRoundFormat(double totalAmount) {
        String totalAmoStr = String.valueOf(totalAmount);
        String integerValue = totalAmoStr.substring(0, totalAmoStr.indexOf("."));
        String decimalValueStr = "0" + totalAmoStr.substring(totalAmoStr.indexOf("."));
        double decimalPart = Double.parseDouble(decimalValueStr);
        if (decimalPart != 0 && !M.getDecimalVal(context).equals("3")) {
            // Step 1: mode 1 rounds 12.5 to 13, 3 is ceiling, 4 is floor, and 2 sends a fraction
            // of exactly .5 down, so 12.5 gives 12.
            if (val_interval == 1) {
                if (rule_tag == 1) totalAmount = Math.round(totalAmount);   // Round Half-Up // Round to Nearest Integer
                else if (rule_tag == 3) totalAmount = Math.ceil(totalAmount);   // Round Up // Round Up to Nearest Integer
                else if (rule_tag == 4) totalAmount = Math.floor(totalAmount);   // Round Down // Round Down to Nearest Integer
                else if (rule_tag == 2) { // Round Half-Down // Round to Down/Up
                    if (decimalPart <= 0.5) {
                        totalAmount = Math.floor(totalAmount);
                    } else {
                        totalAmount = Math.ceil(totalAmount);
                    }
                }
            } else if (val_interval == 0.5) {
                // Step 0.5 rebuilds the total from the integer part plus 0, 0.5 or 1; in mode 4,
                // 12.7 gives 12.5 and 12.4 gives 12.
                if (rule_tag == 4) { //Round down
                    if (decimalPart > 0 && decimalPart < 0.5) {
                        totalAmount = Double.parseDouble(integerValue);
                    } else {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 0.5;
                    }
                } else if (rule_tag == 3) {  //Round up
                    // Mode 3: 12.2 and 12.5 give 12.5, while 12.6 gives 13.
                    if (decimalPart > 0 && decimalPart <= 0.5) {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 0.5;
                    } else {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 1;
                    }
                } else if (rule_tag == 2) { //Round Half-down
                    // Mode 2 cuts at 0.255 and 0.75 inclusive: 12.25 gives 12, 12.75 gives 12.5
                    // and 12.76 gives 13.
                    if (decimalPart > 0 && decimalPart <= 0.255) {
                        totalAmount = Double.parseDouble(integerValue);
                    } else if (decimalPart > 0.255 && decimalPart <= 0.75) {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 0.5;
                    } else {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 1;
                    }
                } else if (rule_tag == 1) { //Round half-up
                    // Mode 1 cuts below 0.245 and 0.745: 12.24 gives 12, 12.5 gives 12.5 and 12.75
                    // gives 13.
                    if (decimalPart > 0 && decimalPart < 0.245) {
                        totalAmount = Double.parseDouble(integerValue);
                    } else if (decimalPart >= 0.245 && decimalPart < 0.745) {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 0.5;
                    } else {
                        totalAmount = Double.parseDouble(integerValue);
                        totalAmount = totalAmount + 1;
                    }
                }
            } else if (val_interval == 0.05) {
                // value truncated to one decimal place and the remaining hundredths
                String tDecimalValueStr = totalAmoStr.substring(0, totalAmoStr.indexOf(".") + 2);
                Double tDecimalVal = Double.parseDouble(tDecimalValueStr);
                // For "12.37", replacing "12.3" with "0.0" leaves "0.07", so tDecimalVal is 12.3
                // and tDecimalPartVal is 0.07.
                Double tDecimalPartVal = Double.parseDouble(totalAmoStr.replace(tDecimalValueStr, "0.0"));
                // A remainder of 0, or of exactly 0.05, keeps the total as it is.
                if (tDecimalPartVal == 0) {
                    totalAmount = tDecimalVal;
                } else if (tDecimalPartVal != 0.05) {
                    // Rounds to the nearest 0.05 with cuts at 0.03 and 0.075: 12.37 gives 12.35
                    // and 12.38 gives 12.4.
                    if (rule_tag == 1 || rule_tag == 2) {   //Round half-up && Round Half-Down
                        if (tDecimalPartVal > 0 && tDecimalPartVal < 0.03) {
                            totalAmount = tDecimalVal;
                        } else if (tDecimalPartVal >= 0.03 && tDecimalPartVal < 0.075) {
                            totalAmount = tDecimalVal;
                            totalAmount = totalAmount + 0.05;
                        } else if (tDecimalPartVal >= 0.075 && tDecimalPartVal <= 0.1) {
                            totalAmount = tDecimalVal;
                            totalAmount = totalAmount + 0.1;
                        }
                    } else if (rule_tag == 3) {   //Round Up
                        // 12.33 gives 12.35 and 12.37 gives 12.4.
                        if (tDecimalPartVal > 0 && tDecimalPartVal <= 0.05) {
                            totalAmount = tDecimalVal + 0.05;
                        } else {
                            totalAmount = tDecimalVal + 0.1;
                        }
                    } else if (rule_tag == 4) {   //Round Down
                        // 12.33 gives 12.3 and 12.37 gives 12.35.
                        if (tDecimalPartVal > 0 && tDecimalPartVal < 0.05) {
                            totalAmount = tDecimalVal;
                        } else {
                            totalAmount = tDecimalVal + 0.05;
                        }
                    }
                }
            }
        }
        // Rounded and untouched totals alike go through PrintFormat.setFormat as text.
        return new PrintFormat(context).setFormat(totalAmount + "");
    }

    /**
     * Returns the formatted "cash_rounding" value, or null for a null or empty reply, a missing
     * key (logged), an empty value, or a value that parses to zero.
     */
    public String extractRoundJSON(String apiResponse) {
        String rounddata = null;
        if (apiResponse != null && apiResponse.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                String cashRounding = jsonObject.getString("cash_rounding");

                if (cashRounding != null && cashRounding.length() != 0) {
                    rounddata = new PrintFormat(context).setFormat(cashRounding);
                    if (Double.parseDouble(rounddata) == 0)
                        rounddata = null;
                }
            } catch (JSONException e) {
                Log.d("OtherPrintReceipt", "extract data error:" + e.getMessage());
            }
        }
        return rounddata;
    }


}
