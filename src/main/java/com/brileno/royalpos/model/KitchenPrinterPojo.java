/*
 * Stores one printer entry's connection and layout settings: network address and port, a Bluetooth
 * address, USB vendor, product and device ids, a device type, paper width, picture and logo
 * values, a title, and the category it is tied to. Every field has a getter and a setter, and no
 * method checks or converts anything. Which connection fields matter for a given deviceType is
 * decided by whoever reads this object.
 */
package com.brileno.royalpos.model;

public class KitchenPrinterPojo {
    /**
     * A primitive boolean, so it reads false until setAdv(true) is called.
     */
    boolean adv;
    String blueToothDeviceAdress;
    /**
     * categoryid and categorynm are independent strings, and setting one does not update the
     * other. Keeping them in step is the caller's job.
     */
    String categoryid;
    String categorynm;
    String deviceIP;
    /**
     * The port is text, so any numeric use must parse it first. Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    String devicePort;
    String deviceType;
    String id;
    String link_code;
    String logoProcesed;
    /**
     * The accessors are named isNew() and setNew(), so JavaBeans-style tools see this property as
     * "new". The field defaults to false.
     */
    boolean isNew;
    /**
     * Stored as text, and no unit or allowed values are enforced here.
     */
    String paper_width;
    String picturePath;
    String printer_name;
    String printer_title;
    String star_settings;
    /**
     * The three USB ids are separate strings. Nothing requires them to be set together, so a
     * reader must expect any one of them to be null.
     */
    String usbDeviceID;
    String usbProductID;
    String usbVendorID;

    public boolean isAdv() {
        return adv;
    }

    public void setAdv(boolean adv) {
        this.adv = adv;
    }

    public String getBlueToothDeviceAdress() {
        return blueToothDeviceAdress;
    }

    public void setBlueToothDeviceAdress(String blueToothDeviceAdress) {
        this.blueToothDeviceAdress = blueToothDeviceAdress;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategorynm() {
        return categorynm;
    }

    public void setCategorynm(String categorynm) {
        this.categorynm = categorynm;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public String getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink_code() {
        return link_code;
    }

    public void setLink_code(String link_code) {
        this.link_code = link_code;
    }

    public String getLogoProcesed() {
        return logoProcesed;
    }

    public void setLogoProcesed(String logoProcesed) {
        this.logoProcesed = logoProcesed;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getPaper_width() {
        return paper_width;
    }

    public void setPaper_width(String paper_width) {
        this.paper_width = paper_width;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public String getPrinter_title() {
        return printer_title;
    }

    public void setPrinter_title(String printer_title) {
        this.printer_title = printer_title;
    }

    public String getStar_settings() {
        return star_settings;
    }

    public void setStar_settings(String star_settings) {
        this.star_settings = star_settings;
    }

    public String getUsbDeviceID() {
        return usbDeviceID;
    }

    public void setUsbDeviceID(String usbDeviceID) {
        this.usbDeviceID = usbDeviceID;
    }

    public String getUsbProductID() {
        return usbProductID;
    }

    public void setUsbProductID(String usbProductID) {
        this.usbProductID = usbProductID;
    }

    public String getUsbVendorID() {
        return usbVendorID;
    }

    public void setUsbVendorID(String usbVendorID) {
        this.usbVendorID = usbVendorID;
    }

}
