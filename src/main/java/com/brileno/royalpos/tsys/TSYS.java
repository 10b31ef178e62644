package com.brileno.royalpos.tsys;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.brileno.royalpos.model.M;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * TSYS (Merchantware / Genius) card sale helper of TransactionActivity: builds the SOAP requests
 * that create a sale transaction and read it back by its transport key, reads values out of the
 * SOAP replies, and formats an approved transaction for the receipt. The merchant credentials are
 * the outlet's stored TSYS settings.
 */
public class TSYS {

    static final String KEY_NAME = "tsys_merchant_name";
    static final String KEY_SITE = "tsys_site_id";
    static final String KEY_KEY = "tsys_merchant_key";
    static final String KEY_TERMINAL = "tsys_terminal_id";

    Context context;

    public TSYS(Context context) {
        this.context = context;
    }

    private String val(String key) {
        String v = M.retriveVal(key, context);
        return v == null ? "" : v;
    }

    public String getSiteId() {
        return val(KEY_SITE);
    }

    private String credentials() {
        return "<merchantName>" + esc(val(KEY_NAME)) + "</merchantName>"
                + "<merchantSiteId>" + esc(val(KEY_SITE)) + "</merchantSiteId>"
                + "<merchantKey>" + esc(val(KEY_KEY)) + "</merchantKey>";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    /**
     * CreateTransaction: a sale of amount for the order (token number) with its tax amount; the
     * reply holds the TransportKey and ValidationKey.
     */
    public String getSoapString(String amount, String orderNo, String taxAmount) {
        return envelope("<CreateTransaction xmlns=\"http://transport.merchantware.net/v4/\">"
                + credentials()
                + "<request>"
                + "<TransactionType>SALE</TransactionType>"
                + "<Amount>" + esc(amount) + "</Amount>"
                + "<ClerkId>" + esc(M.getWaiterid(context)) + "</ClerkId>"
                + "<OrderNumber>" + esc(orderNo) + "</OrderNumber>"
                + "<TaxAmount>" + esc(taxAmount) + "</TaxAmount>"
                + "<TerminalId>" + esc(val(KEY_TERMINAL)) + "</TerminalId>"
                + "<EntryMode>Undefined</EntryMode>"
                + "</request>"
                + "</CreateTransaction>");
    }

    /** DetailsByTransportKey: the transaction created under transportKey, as processed. */
    public String soapRetriveString(String transportKey) {
        return envelope("<DetailsByTransportKey xmlns=\"http://genius.merchantware.net/v1/Reporting\">"
                + credentials()
                + "<transportKey>" + esc(transportKey) + "</transportKey>"
                + "</DetailsByTransportKey>");
    }

    /** The text of the first element named tag in a SOAP reply, or "" when there is none. */
    public String getResponse(String xml, String tag) {
        if (xml == null)
            return "";
        Matcher m = Pattern.compile("<(?:\\w+:)?" + Pattern.quote(tag) + "(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?" + Pattern.quote(tag) + ">").matcher(xml);
        return m.find() ? unesc(m.group(1)) : "";
    }

    /**
     * The fields of a DetailsByTransportKey reply (its result element's simple children) as a
     * JSON object, e.g. Status, Amount, AuthorizationCode, Token; null when the reply has none.
     */
    public JSONObject getResponse1(String xml) throws JSONException {
        if (xml == null)
            return null;
        String body = xml;
        Matcher r = Pattern.compile("<(?:\\w+:)?DetailsByTransportKeyResult[^>]*>(.*)</(?:\\w+:)?DetailsByTransportKeyResult>", Pattern.DOTALL).matcher(xml);
        if (r.find())
            body = r.group(1);
        JSONObject out = new JSONObject();
        Matcher m = Pattern.compile("<(?:\\w+:)?(\\w+)(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?\\1>").matcher(body);
        while (m.find())
            out.put(m.group(1), unesc(m.group(2)));
        return out.length() == 0 ? null : out;
    }

    /** Ends the open order on the countertop device (cancel of a counter sale). */
    public void clearCart() {
        try {
            APIService.createService(context, APIs.class).clearcart("EndOrder", "JSON").enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d("TSYS", "clear cart:" + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.d("TSYS", "clear cart:" + e.getMessage());
        }
    }

    /**
     * The receipt lines of an approved TSYS transaction (the txn_id JSON that TransactionActivity
     * returns): card, entry mode, authorisation, token and status, each when present.
     */
    public String printTSYS(JSONObject txn) {
        StringBuilder sb = new StringBuilder();
        String card = first(txn, "PaymentType", "CardType");
        String acct = first(txn, "AccountNumber", "CardNumber");
        if (!card.isEmpty() || !acct.isEmpty())
            sb.append(("Card: " + card + " " + acct).trim()).append("\n");
        String entry = first(txn, "EntryMode");
        if (!entry.isEmpty())
            sb.append("Entry: ").append(entry).append("\n");
        String auth = first(txn, "AuthorizationCode", "AuthCode");
        if (!auth.isEmpty())
            sb.append("Auth: ").append(auth).append("\n");
        String token = first(txn, "Token", "transportkey");
        if (!token.isEmpty())
            sb.append("Ref: ").append(token).append("\n");
        String status = first(txn, "Status");
        if (!status.isEmpty())
            sb.append("Status: ").append(status);
        return sb.toString().trim();
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k, "");
            if (!v.isEmpty() && !v.equals("null"))
                return v;
        }
        return "";
    }

    private static String esc(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
