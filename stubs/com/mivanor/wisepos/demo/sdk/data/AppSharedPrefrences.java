// Stand-in for the mSwipe demo app's settings holder (merchant login, gateway and printer options),
// kept in memory for the life of the process.
package com.mivanor.wisepos.demo.sdk.data;

import com.mivanor.wisepad.sdk.MSWisepadController;

public class AppSharedPrefrences {
    private static final AppSharedPrefrences INSTANCE = new AppSharedPrefrences();

    private String referenceId = "";
    private String sessionToken = "";
    private MSWisepadController.GATEWAY_ENVIRONMENT gatewayEnvironment = MSWisepadController.GATEWAY_ENVIRONMENT.LABS;
    private boolean printSignatureRequired;
    private boolean printerSupportRequired;

    public static AppSharedPrefrences getAppSharedPrefrencesInstace() {
        return INSTANCE;
    }

    public String getReferenceId() { return referenceId; }
    public void setReferenceId(String referenceId) { this.referenceId = referenceId; }

    public String getSessionToken() { return sessionToken; }
    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    public MSWisepadController.GATEWAY_ENVIRONMENT getGatewayEnvironment() { return gatewayEnvironment; }
    public void setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT environment) { this.gatewayEnvironment = environment; }

    public String getNetworkSource() { return "WIFI"; }

    public boolean getTipEnabled() { return false; }

    public boolean isReceiptEnabled() { return true; }

    public double getConveniencePercentage() { return 0; }

    public double getServicePercentageOnConvenience() { return 0; }

    public String getCurrencyCode() { return MyApplication.mCurrency; }

    public boolean isPrintSignatureRequired() { return printSignatureRequired; }
    public void setPrintSignatureRequired(boolean required) { this.printSignatureRequired = required; }

    public boolean isPrinterSupportRequired() { return printerSupportRequired; }
    public void setPrinterSupportRequired(boolean required) { this.printerSupportRequired = required; }
}
