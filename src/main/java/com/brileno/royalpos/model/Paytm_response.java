package com.brileno.royalpos.model;

/**
 * Plain holder for a payment gateway response. It has one getter and one setter per field and no
 * checks of any kind. Every field starts as null and stays null until its setter is called.
 */
public class Paytm_response {

    private String BANKNAME;
    private String BANKTXNID;
    /**
     * CHECKSUMHASH is stored exactly as given. This class neither computes nor verifies it.
     */
    private String CHECKSUMHASH;
    private String CURRENCY;
    private String GATEWAYNAME;
    private String MID;
    private String ORDERID;
    private String PAYMENTMODE;
    private String RESPCODE;
    private String RESPMSG;
    /**
     * STATUS and RESPCODE are raw strings. Comparing them is left to callers, and this class
     * defines no constants for their values.
     */
    private String STATUS;
    /**
     * TXNAMOUNT is kept as text, so any arithmetic needs the caller to parse it and to handle null
     * or a non-numeric value.
     */
    private String TXNAMOUNT;
    private String TXNDATE;
    private String TXNID;


/**
* @return
*     The BANKNAME
*/
public String getBANKNAME() {
    return BANKNAME;
    }

/**
* @param BANKNAME
*     The BANKNAME
*/
public void setBANKNAME(String BANKNAME) {
    this.BANKNAME = BANKNAME;
    }

/**
* @return
*     The BANKTXNID
*/
public String getBANKTXNID() {
    return BANKTXNID;
    }

/**
* @param BANKTXNID
*     The BANKTXNID
*/
public void setBANKTXNID(String BANKTXNID) {
    this.BANKTXNID = BANKTXNID;
    }

/**
* @return
*     The CHECKSUMHASH
*/
public String getCHECKSUMHASH() {
    return CHECKSUMHASH;
    }

/**
* @param CHECKSUMHASH
*     The CHECKSUMHASH
*/
public void setCHECKSUMHASH(String CHECKSUMHASH) {
    this.CHECKSUMHASH = CHECKSUMHASH;
    }

/**
* @return
*     The CURRENCY
*/
public String getCURRENCY() {
    return CURRENCY;
    }

/**
* @param CURRENCY
*     The CURRENCY
*/
public void setCURRENCY(String CURRENCY) {
    this.CURRENCY = CURRENCY;
    }

/**
* @return
*     The GATEWAYNAME
*/
public String getGATEWAYNAME() {
    return GATEWAYNAME;
    }

/**
* @param GATEWAYNAME
*     The GATEWAYNAME
*/
public void setGATEWAYNAME(String GATEWAYNAME) {
    this.GATEWAYNAME = GATEWAYNAME;
    }

/**
* @return
*     The MID
*/
public String getMID() {
    return MID;
    }

/**
* @param MID
*     The MID
*/
public void setMID(String MID) {
    this.MID = MID;
    }

/**
* @return
*     The ORDERID
*/
public String getORDERID() {
    return ORDERID;
    }

/**
* @param ORDERID
*     The ORDERID
*/
public void setORDERID(String ORDERID) {
    this.ORDERID = ORDERID;
    }

/**
* @return
*     The PAYMENTMODE
*/
public String getPAYMENTMODE() {
    return PAYMENTMODE;
    }

/**
* @param PAYMENTMODE
*     The PAYMENTMODE
*/
public void setPAYMENTMODE(String PAYMENTMODE) {
    this.PAYMENTMODE = PAYMENTMODE;
    }

/**
* @return
*     The RESPCODE
*/
public String getRESPCODE() {
    return RESPCODE;
    }

/**
* @param RESPCODE
*     The RESPCODE
*/
public void setRESPCODE(String RESPCODE) {
    this.RESPCODE = RESPCODE;
    }

/**
* @return
*     The RESPMSG
*/
public String getRESPMSG() {
    return RESPMSG;
    }

/**
* @param RESPMSG
*     The RESPMSG
*/
public void setRESPMSG(String RESPMSG) {
    this.RESPMSG = RESPMSG;
    }

/**
* @return
*     The STATUS
*/
public String getSTATUS() {
    return STATUS;
    }

/**
* @param STATUS
*     The STATUS
*/
public void setSTATUS(String STATUS) {
    this.STATUS = STATUS;
    }

/**
* @return
*     The TXNAMOUNT
*/
public String getTXNAMOUNT() {
    return TXNAMOUNT;
    }

/**
* @param TXNAMOUNT
*     The TXNAMOUNT
*/
public void setTXNAMOUNT(String TXNAMOUNT) {
    this.TXNAMOUNT = TXNAMOUNT;
    }

/**
* @return
*     The TXNDATE
*/
public String getTXNDATE() {
    return TXNDATE;
    }

/**
* @param TXNDATE
*     The TXNDATE
*/
public void setTXNDATE(String TXNDATE) {
    this.TXNDATE = TXNDATE;
    }

/**
* @return
*     The TXNID
*/
public String getTXNID() {
    return TXNID;
    }

/**
* @param TXNID
*     The TXNID
*/
public void setTXNID(String TXNID) {
    this.TXNID = TXNID;
    }

}
