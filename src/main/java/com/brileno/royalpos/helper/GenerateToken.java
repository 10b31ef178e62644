/*
 * Works out the next order number, waiter token and display token for the current waiter, and also
 * numbers sittings and checks the device date. Both token methods gather candidate last sequence
 * numbers from three places: the offline order table, the last order in DBOrder and the token
 * saved through M. They take the largest and add one. The display counter restarts each day and
 * after its cap, and is seeded from whichever last display value is latest relative to the admin
 * reset time from M.getDTDate. Results come back as a JSONObject with keys token, orderno and
 * display_token.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOrder;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateToken {
    String TAG = "GenerateToken";
    /**
     * Holds the sequence number from the latest call; each generation overwrites it, so a reused
     * instance keeps only its last result.
     */
    long token = 1;
    /**
     * Holds the display number from the latest call, set together with token.
     */
    long display_token = 1;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();

    /**
     * Older scheme: the order number is the timestamp-and-waiter prefix followed by the sequence,
     * and the display token is capped at 99 and padded to two digits.
     */
    public JSONObject generateToken(Context c) {
        String orderno;
        String order_token;
        String currentDate = dateTimeFormat.yyyyMMdd.format(new Date());
        // Device years after 2019 are handed to generateNewToken, so the rest of this method runs
        // only when the clock reports 2019 or earlier.
        int year = Integer.parseInt(dateTimeFormat.yyyy.format(new Date()));
        if (year > 2019)
            return generateNewToken(c);
        DBOrder dbOrder = new DBOrder(c);
        LocalOrderPojo lastOrder = dbOrder.getLastOrder(M.getWaiterid(c));
        String lastToken = M.getToken(c);
        String lastDisplayToken = M.getDisplayToken(c);
        Date lastAdminTime = null;
        // The sequence is appended straight after the waiter id, e.g. waiter 7 and sequence 12
        // give a prefix ending in -7 followed by 12, i.e. -712.
        String tokenPre = AppConst.getTimestamp(c) + "-" + M.getWaiterid(c);

        // An admin reset time counts only if it falls on today; otherwise both it and the saved
        // display token are dropped so the display count restarts.
        if (M.getDTDate(c) != null && M.getDTDate(c).trim().length() > 0) {
            lastAdminTime = dateTimeFormat.convertStringToDate(M.getDTDate(c), dateTimeFormat.ymdhms);
            if (!dateTimeFormat.yyyyMMdd.format(lastAdminTime).equals(currentDate)) {
                lastAdminTime = null;
                lastDisplayToken = null;
            }
        }

        String lastOfflineTokenNo = null, lastOrderTokenNo = null, lastTokenNo = null, onlinelastDisplayToken = null;
        Date lastOrderTokenTime = null;
        if (M.getType(c).equals("3")) {
            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(c);
            JSONObject localOffline = dbOfflineOrder.getLastOrder(M.getWaiterid(c));
            if (localOffline != null) {
                try {
                    String last_order_no = localOffline.getString("last_order_no");
                    if (last_order_no != null && last_order_no.trim().length() > 0) {
                        // The part after the first dash is taken and the waiter id removed once,
                        // e.g. x-712 with waiter 7 gives 712 and then 12.
                        if (last_order_no.contains("-")) {
                            String[] orderNo = last_order_no.split("-");
                            lastOfflineTokenNo = orderNo[1];
                        }
                        // if order number short by removing waiterid
                        lastOfflineTokenNo = lastOfflineTokenNo.replaceFirst(M.getWaiterid(c), "");
                        // A remaining dash means the number did not have the expected shape, so it
                        // gives no candidate.
                        if (lastOfflineTokenNo.contains("-")) {
                            lastOfflineTokenNo = null;
                        }
                    }
                } catch (JSONException e) {
                    lastOfflineTokenNo = null;
                }
            }
        }

        if (lastOrder != null) {
            try {
                JSONObject json = new JSONObject(lastOrder.getOrder());
                lastOrderTokenNo = null;
                if (json.getString("order_no").contains("-")) {
                    String[] orderNo = json.getString("order_no").split("-");
                    lastOrderTokenNo = orderNo[1];
                }
                // if order number short by removing waiterid
                lastOrderTokenNo = lastOrderTokenNo.replaceFirst(M.getWaiterid(c), "");
                if (lastOrderTokenNo.contains("-")) {
                    lastOrderTokenNo = null;
                }
                lastOrderTokenTime = dateTimeFormat.convertStringToDate(lastOrder.getTime(), dateTimeFormat.ymdhms);
                // The last order's display token carries over only when that order was placed
                // today; otherwise its time is cleared too.
                if (dateTimeFormat.yyyyMMdd.format(lastOrderTokenTime).equals(currentDate)) {
                    if (json.has("display_token")) {
                        onlinelastDisplayToken = json.getString("display_token");
                        // Values of three or more characters that begin with the waiter id lose
                        // it, e.g. 705 for waiter 7 becomes 05.
                        if (onlinelastDisplayToken.length() >= 3) {
                            if (onlinelastDisplayToken.startsWith(M.getWaiterid(c)))
                                onlinelastDisplayToken = onlinelastDisplayToken.replaceFirst(M.getWaiterid(c), "");
                        }
                        // Only a positive value survives as a display seed.
                        if (!(onlinelastDisplayToken != null && onlinelastDisplayToken.trim().length() > 0 && Long.parseLong(onlinelastDisplayToken) > 0))
                            onlinelastDisplayToken = null;
                    } else {
                        onlinelastDisplayToken = null;
                    }
                } else {
                    lastOrderTokenTime = null;
                    onlinelastDisplayToken = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onlinelastDisplayToken = null;
            }
        }

        // The token saved in M is split and stripped the same way as the order numbers above.
        if (lastToken != null && lastToken.trim().length() > 0) {
            if (lastToken.contains("-")) {
                String tmp[] = lastToken.split("-");
                lastTokenNo = tmp[1];
            }
            lastTokenNo = lastTokenNo.replaceFirst(M.getWaiterid(c), "");
            if (lastTokenNo.contains("-")) {
                lastTokenNo = null;
            }
        }

        if (lastDisplayToken != null && lastDisplayToken.trim().length() > 0) {
            if (lastDisplayToken.length() >= 3) {
                if (lastDisplayToken.startsWith(M.getWaiterid(c)))
                    lastDisplayToken = lastDisplayToken.replaceFirst(M.getWaiterid(c), "");
            }
            // A zero or negative saved display token is treated as absent.
            if (!(Double.parseDouble(lastDisplayToken) > 0))
                lastDisplayToken = null;
        } else lastDisplayToken = null;

        // set display token id based on date and order time
        if (lastOfflineTokenNo != null || lastOrderTokenNo != null || lastTokenNo != null) {
            // Takes the largest of the available sequence candidates and adds one, e.g. offline
            // 11, last order 12 and saved 9 give token 13.
            long lastTokenNo2digit = 0;
            if (lastOfflineTokenNo != null && lastOfflineTokenNo.trim().length() > 0) {
                lastTokenNo2digit = Long.parseLong(lastOfflineTokenNo);
            }
            if (lastOrderTokenNo != null && lastOrderTokenNo.trim().length() > 0) {
                if (Long.parseLong(lastOrderTokenNo) > lastTokenNo2digit) {
                    lastTokenNo2digit = Long.parseLong(lastOrderTokenNo);
                }
            }

            if (lastTokenNo != null && lastTokenNo.trim().length() > 0) {
                if (Long.parseLong(lastTokenNo) > lastTokenNo2digit) {
                    lastTokenNo2digit = Long.parseLong(lastTokenNo);
                }
            }
            token = ++lastTokenNo2digit;
            long tokenGenerateCheck = 0;

            // The last order's display token seeds the counter unless today's admin reset is later
            // than that order.
            if (onlinelastDisplayToken != null && onlinelastDisplayToken.trim().length() > 0) {
                if (lastAdminTime == null) {
                    tokenGenerateCheck = Long.parseLong(onlinelastDisplayToken);
                } else if (lastAdminTime != null && !lastOrderTokenTime.before(lastAdminTime)) {
                    tokenGenerateCheck = Long.parseLong(onlinelastDisplayToken);
                }
            }

            // The saved display token overrides it when the reset is at or after the last order's
            // time, or when there is no order from today.
            if (lastDisplayToken != null && lastDisplayToken.trim().length() > 0) {
                if (lastOrderTokenTime != null && !lastAdminTime.before(lastOrderTokenTime)) {
                    tokenGenerateCheck = Long.parseLong(lastDisplayToken);
                } else if (lastOrderTokenTime == null) {
                    tokenGenerateCheck = Long.parseLong(lastDisplayToken);
                }
            }

            // Display number wraps after 99: a seed of 98 gives 99, a seed of 99 gives 1.
            if (tokenGenerateCheck < 99) {
                display_token = ++tokenGenerateCheck;
            } else {
                display_token = 1;
            }
        } else {
            // No usable history, so both counters start at 1.
            token = 1;
            display_token = 1;
        }

        orderno = tokenPre + token;
        order_token = M.getWaiterid(c) + token;
        // Padded to two digits, e.g. 5 becomes 05 while 42 stays 42.
        String tokenNo = "" + display_token;
        if (display_token < 10)
            tokenNo = "0" + display_token;

        Log.d(TAG, token + " " + orderno + " " + order_token + " DT:" + display_token + "-" + tokenNo);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", order_token);
            jsonObject.put("orderno", orderno);
            jsonObject.put("display_token", tokenNo);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when putting a value into the JSON throws.
        return null;
    }

    /**
     * Current scheme: like generateToken, but the order number prefix carries the date, restaurant
     * id and waiter id. Sequences from a different year or in the older prefix format are ignored,
     * and the display token may run to four digits.
     */
    public JSONObject generateNewToken(Context c) {
        String orderno;
        String order_token;
        // Prefix of the older scheme; history that starts with it is skipped, so the new scheme
        // begins its own count.
        String waiterOrderid = AppConst.getTimestamp(c) + "-" + M.getWaiterid(c);
        String currentDate = dateTimeFormat.yyyyMMdd.format(new Date());
        String year = dateTimeFormat.yyyy.format(new Date());
        DBOrder dbOrder = new DBOrder(c);
        LocalOrderPojo lastOrder = dbOrder.getLastOrder(M.getWaiterid(c));
        String lastToken = M.getToken(c);
        String lastDisplayToken = M.getDisplayToken(c);
        Date lastAdminTime = null;
        // Order number layout is ddMMyy, restaurant id, waiter id, a dash, waiter id, a dash and
        // then the sequence, e.g. restaurant 3, waiter 7 and sequence 12 give ddMMyy37-7-12.
        String tokenPre = dateTimeFormat.ddMMyy.format(new Date()) + M.getRestID(c) + M.getWaiterid(c) + "-" + M.getWaiterid(c) + "-";

        // Same same-day rule for the admin reset time as in generateToken.
        if (M.getDTDate(c) != null && !M.getDTDate(c).trim().isEmpty()) {
            lastAdminTime = dateTimeFormat.convertStringToDate(M.getDTDate(c), dateTimeFormat.ymdhms);
            if (!dateTimeFormat.yyyyMMdd.format(lastAdminTime).equals(currentDate)) {
                lastAdminTime = null;
                lastDisplayToken = null;
            }
        }

        Date lastTokenTime = null;
        Date lastOrderTokenTime = null;
        String lastTokenNo = null, lastDisplayToken1 = null, lastOfflineTokenNo = null, lastOrderTokenNo = null, lastOrderDisplayToken = null;
        if (M.getType(c).equals("3")) {
            DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(c);
            JSONObject localOffline = dbOfflineOrder.getLastOrder(M.getWaiterid(c));
            if (localOffline != null) {
                try {
                    String last_order_no = localOffline.getString("last_order_no");
                    // Two dashes mark the new format, whose last segment is already the bare
                    // sequence; any other count is treated as the old format, where the waiter id
                    // still has to be stripped.
                    int orderlen = charNoCount(last_order_no) == 2 ? 2 : 1;
                    // Old-scheme offline numbers are ignored, and so are offline orders whose year
                    // differs from the current one.
                    if (!last_order_no.startsWith(waiterOrderid)) {
                        String year1 = dateTimeFormat.yyyy.format(dateTimeFormat.convertStringToDate(localOffline.getString("last_order_time"), dateTimeFormat.ymdhms));
                        if (year.equals(year1)) {
                            if (last_order_no != null && !last_order_no.trim().isEmpty()) {
                                if (last_order_no.contains("-")) {
                                    String[] orderNo = last_order_no.split("-");
                                    // The last dash-separated segment is the sequence, e.g.
                                    // ddMMyy37-7-12 yields 12.
                                    lastOfflineTokenNo = orderNo[orderNo.length - 1];
                                }
                                // if order number short by removing waiterid
                                if (orderlen == 1 && lastOfflineTokenNo.startsWith(M.getWaiterid(c)))
                                    lastOfflineTokenNo = lastOfflineTokenNo.replaceFirst(M.getWaiterid(c), "");
                                if (lastOfflineTokenNo.contains("-")) {
                                    lastOfflineTokenNo = null;
                                }
                            }
                            // The offline display token counts only if its order time is today;
                            // lastTokenTime is kept for the time comparison further down.
                            if (localOffline.has("last_display_token")) {
                                lastTokenTime = dateTimeFormat.convertStringToDate(localOffline.getString("last_order_time"), dateTimeFormat.ymdhms);
                                if (dateTimeFormat.yyyyMMdd.format(lastTokenTime).equals(currentDate)) {
                                    if (localOffline.has("last_display_token")) {
                                        lastDisplayToken1 = localOffline.getString("last_display_token");
                                        if (lastDisplayToken1 == null || lastDisplayToken1.isEmpty() || lastDisplayToken1 == null || lastDisplayToken1.trim().isEmpty() || Long.parseLong(lastDisplayToken1) <= 0)
                                            lastDisplayToken1 = null;
                                    } else {
                                        lastDisplayToken1 = null;
                                    }
                                } else {
                                    lastDisplayToken1 = null;
                                    lastTokenTime = null;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    lastDisplayToken1 = null;
                }
            }
        }

        if (lastOrder != null) {
            try {
                JSONObject json = new JSONObject(lastOrder.getOrder());
                // Format detection by dash count, as for the offline order.
                int orderlen = charNoCount(json.getString("order_no")) == 2 ? 2 : 1;
                lastOrderTokenTime = null;
                lastOrderTokenNo = null;
                String last_order_no = json.getString("order_no");
                // An order number in the older prefix format leaves both the sequence and display
                // candidates from this order empty.
                if (!last_order_no.startsWith(waiterOrderid)) {
                    if (last_order_no.contains("-")) {
                        String[] orderNo = last_order_no.split("-");
                        lastOrderTokenNo = orderNo[orderNo.length - 1];
                    }
                    // if order number short by removing waiterid
                    if (orderlen == 1 && lastOrderTokenNo.startsWith(M.getWaiterid(c)))
                        lastOrderTokenNo = lastOrderTokenNo.replaceFirst(M.getWaiterid(c), "");
                    if (lastOrderTokenNo.contains("-")) {
                        lastOrderTokenNo = null;
                    }
                    // A last order from another year contributes no sequence number, so the count
                    // restarts with the new year.
                    String order_year = dateTimeFormat.yyyy.format(dateTimeFormat.convertStringToDate(lastOrder.getTime(), dateTimeFormat.ymdhms));
                    if (year.equals(order_year)) {
                        lastOrderTokenTime = dateTimeFormat.convertStringToDate(lastOrder.getTime(), dateTimeFormat.ymdhms);
                        // Its display token and time are kept only for an order placed today.
                        if (dateTimeFormat.yyyyMMdd.format(lastOrderTokenTime).equals(currentDate)) {
                            if (json.has("display_token")) {
                                lastOrderDisplayToken = json.getString("display_token");
                                if (lastOrderDisplayToken == null || lastOrderDisplayToken.trim().isEmpty() || Long.parseLong(lastOrderDisplayToken) <= 0)
                                    lastOrderDisplayToken = null;
                            } else
                                lastOrderDisplayToken = null;
                        } else {
                            lastOrderTokenTime = null;
                            lastOrderDisplayToken = null;
                        }
                    } else
                        lastOrderTokenNo = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lastOrderDisplayToken = null;
            }
        }

        if (lastToken != null && !lastToken.trim().isEmpty()) {
            // Same dash-count format detection for the saved token.
            int tokenlen = charNoCount(lastToken) == 2 ? 2 : 1;

            // A saved token in the older scheme drops both the saved sequence and the saved
            // display token.
            if (lastToken.startsWith(waiterOrderid)) {
                lastDisplayToken = null;
                lastTokenNo = null;
            } else {
                String tmp[] = lastToken.split("-");
                // The year is read from the first segment: for the new format the characters at
                // positions 4 and 5 of ddMMyy, otherwise its first two characters.
                String year1 = tmp[0].substring(0, 2);
                if (tokenlen == 2 && tmp[0].length() >= 6)
                    year1 = lastToken.split("-")[0].substring(4, 6);
                // Compared with the last two digits of the current year; a mismatch discards the
                // saved sequence.
                if (year.substring(2).equals(year1)) {
                    if (lastToken.contains("-")) {
                        String[] orderNo = lastToken.split("-");
                        lastTokenNo = orderNo[orderNo.length - 1];
                    }
                    // if order number short by removing waiterid
                    if (tokenlen == 1 && lastTokenNo.startsWith(M.getWaiterid(c)))
                        lastTokenNo = lastTokenNo.replaceFirst(M.getWaiterid(c), "");
                    if (lastTokenNo.contains("-")) {
                        lastTokenNo = null;
                    }
                } else
                    lastTokenNo = null;
            }
        }

        if (lastDisplayToken != null && !lastDisplayToken.trim().isEmpty()) {
            // A zero or negative saved display token is treated as absent.
            if (!(Double.parseDouble(lastDisplayToken) > 0))
                lastDisplayToken = null;
        } else lastDisplayToken = null;

        // set display token id based on date and order time
        if (lastOfflineTokenNo != null || lastOrderTokenNo != null || lastTokenNo != null) {
            // Largest candidate plus one, e.g. offline 11, last order 12 and saved 9 give 13.
            long lastTokenNo2digit = 0;
            if (lastOfflineTokenNo != null && !lastOfflineTokenNo.trim().isEmpty()) {
                lastTokenNo2digit = Long.parseLong(lastOfflineTokenNo);
            }
            if (lastOrderTokenNo != null && !lastOrderTokenNo.trim().isEmpty()) {
                if (Long.parseLong(lastOrderTokenNo) > lastTokenNo2digit) {
                    lastTokenNo2digit = Long.parseLong(lastOrderTokenNo);
                }
            }

            if (lastTokenNo != null && !lastTokenNo.trim().isEmpty()) {
                if (Long.parseLong(lastTokenNo) > lastTokenNo2digit) {
                    lastTokenNo2digit = Long.parseLong(lastTokenNo);
                }
            }

            token = ++lastTokenNo2digit;
            long tokenGenerateCheck = 0;

            // A last order without a usable display token also loses its time, so the saved
            // display token below is then taken without a time check.
            if (lastOrderDisplayToken != null && !lastOrderDisplayToken.trim().isEmpty()) {
                tokenGenerateCheck = Long.parseLong(lastOrderDisplayToken);
            } else
                lastOrderTokenTime = null;

            // time of the display token picked so far, compared against the offline one
            Date lastDisplayTokenTime = lastOrderTokenTime;
            // The saved display token wins when the admin reset is at or after the last order's
            // time, or when no timed order value was picked; the admin time then becomes the time
            // to beat.
            if (lastDisplayToken != null && !lastDisplayToken.trim().isEmpty()) {
                if (lastOrderTokenTime != null && !lastAdminTime.before(lastOrderTokenTime)) {
                    tokenGenerateCheck = Long.parseLong(lastDisplayToken);
                    lastDisplayTokenTime = lastAdminTime;
                } else if (lastOrderTokenTime == null) {
                    tokenGenerateCheck = Long.parseLong(lastDisplayToken);
                    lastDisplayTokenTime = lastAdminTime;
                }
            }

            // The offline display token wins last if its order time is at or after the time of the
            // value picked so far, or if nothing timed was picked.
            if (lastDisplayToken1 != null && !lastDisplayToken1.trim().isEmpty()) {
                if (lastDisplayTokenTime != null && !lastTokenTime.before(lastDisplayTokenTime)) {
                    tokenGenerateCheck = Long.parseLong(lastDisplayToken1);
                } else if (lastDisplayTokenTime == null) {
                    tokenGenerateCheck = Long.parseLong(lastDisplayToken1);
                }
            }

            // The cap follows the two-digit display token setting: 99 when it is on, otherwise
            // 9999, and after the cap the count restarts at 1.
            if (M.isCustomAllow(M.key_2digit_displaytoken, c)) {
                if (tokenGenerateCheck < 99) {
                    display_token = ++tokenGenerateCheck;
                } else {
                    display_token = 1;
                }
            } else {
                if (tokenGenerateCheck < 9999) {
                    display_token = ++tokenGenerateCheck;
                } else {
                    display_token = 1;
                }
            }
        } else {
            token = 1;
            display_token = 1;
        }

        // The sequence wraps to 1 after 999999.
        if (token > 999999)
            token = 1;

        orderno = tokenPre + token;
        order_token = M.getWaiterid(c) + token;
        // With the two-digit setting, 5 becomes 05; without it, 5 becomes 0005, 42 becomes 0042
        // and 123 becomes 0123.
        String tokenNo = display_token + "";
        if (display_token < 10) {
            if (M.isCustomAllow(M.key_2digit_displaytoken, c))
                tokenNo = "0" + display_token;
            else if (!M.isCustomAllow(M.key_2digit_displaytoken, c))
                tokenNo = "000" + display_token;
        } else {
            if (!M.isCustomAllow(M.key_2digit_displaytoken, c) && display_token < 100)
                tokenNo = "00" + display_token;
            else if (!M.isCustomAllow(M.key_2digit_displaytoken, c) && display_token < 1000)
                tokenNo = "0" + display_token;
        }

        Log.d(TAG, "==New token==");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", order_token);
            jsonObject.put("orderno", orderno);
            jsonObject.put("display_token", tokenNo);
            Log.d(TAG, "" + jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when putting a value into the JSON throws.
        return null;
    }

    /**
     * Builds the next sitting id from the restaurant id, waiter id and a dash, followed by one
     * more than the last stored sitting's number. E.g. prefix 37- with last 37-4 gives 37-5, and
     * with no stored sitting it gives 37-1.
     */
    public String generateSitting(Context c) {
        String order_sitting = M.getRestID(c) + M.getWaiterid(c) + "-";
        DBOfflineOrder dbOfflineOrder = new DBOfflineOrder(c);
        String sitting = dbOfflineOrder.getLastSitting();
        if (sitting.isEmpty()) {
            sitting = "1";
        } else {
            int number = Integer.parseInt(sitting.replaceFirst(order_sitting, ""));
            number = number + 1;
            sitting = number + "";
        }
        return order_sitting + sitting;
    }

    /**
     * Returns false when the device date looks out of step. With a yyyyMMdd date given, that is
     * any day other than today; without one, it is when today is earlier than the day of the last
     * stored order.
     */
    public boolean checkSysTime(String before, Context context) {
        // Formatting and reparsing through yyyyMMdd drops the time of day, so dates compare by
        // calendar day only.
        Date currentDate = dateTimeFormat.convertStringToDate(dateTimeFormat.yyyyMMdd.format(new Date()), dateTimeFormat.yyyyMMdd);
        boolean v = true;
        if (before != null) {
            Date sitList = dateTimeFormat.convertStringToDate(before, dateTimeFormat.yyyyMMdd);
            if (!currentDate.equals(sitList))
                v = false;
        } else {
            DBOrder dbOrder = new DBOrder(context);
            LocalOrderPojo lastOrder = dbOrder.getLast();
            if (lastOrder != null) {
                Date lastDate = dateTimeFormat.convertStringToDate(lastOrder.getTime(), dateTimeFormat.ymdhms);
                // The last order's time is cut to its day the same way before the comparison.
                lastDate = dateTimeFormat.convertStringToDate(dateTimeFormat.yyyyMMdd.format(lastDate), dateTimeFormat.yyyyMMdd);
                if (lastDate != null) {
                    if (!currentDate.equals(lastDate) && !currentDate.after(lastDate))
                        return false;
                }
            }
        }

        return v;
    }

    /**
     * Counts dash characters; String.chars() needs API level 24 (N), so older devices count the
     * split parts minus one.
     */
    private long charNoCount(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return str.chars().filter(ch -> ch == '-').count();
        } else {
            return str.split("-").length - 1;
        }
    }
}
