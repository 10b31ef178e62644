// Stand-in for the mSwipe SDK gateway controller. The mSwipe gateway can't be reached from here:
// the connection listener hears a disconnect and every request is answered as refused, with the
// reason, on the main thread.
package com.mivanor.wisepad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.sdk.network.MSGatewayConnectionListener;
import com.mivanor.wisepad.sdk.component.CashSaleReceiptView;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.InvoiceTransactionDetailsResponseData;
import com.mivanor.wisepad.sdk.data.LastTransactionResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.data.ResendReceiptResponsedata;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

public class MSWisepadController {
    public enum GATEWAY_ENVIRONMENT { LABS, PRODUCTION }

    static final String UNREACHABLE = "The mSwipe gateway is not reachable.";

    private static String networkSource;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MSWisepadController() {
    }

    public static MSWisepadController getSharedMSWisepadController(Context context, GATEWAY_ENVIRONMENT environment,
                                                                   String networkSource,
                                                                   final MSGatewayConnectionListener listener) {
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.disConnect(UNREACHABLE);
                }
            });
        }
        return new MSWisepadController();
    }

    public static void setNetworkSource(String source) {
        networkSource = source;
    }

    private void refuse(final MSDataStore response, final MSWisepadControllerResponseListener listener) {
        response.setFailure(UNREACHABLE);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onReponseData(response);
            }
        });
    }

    public void getLastTransactionDetails(String referenceId, String sessionToken,
                                          MSWisepadControllerResponseListener listener) {
        refuse(new LastTransactionResponseData(), listener);
    }

    public void processResendReceipt(String referenceId, String sessionToken, String amount, String last4Digits,
                                     String stan, MSWisepadControllerResponseListener listener) {
        refuse(new ResendReceiptResponsedata(), listener);
    }

    public void verifyTransactionStatus(String userId, String userName, String password, String orderId,
                                        MSWisepadControllerResponseListener listener) {
        refuse(new InvoiceTransactionDetailsResponseData(), listener);
    }

    public void processCashSaleReceipt(String referenceId, String sessionToken, CashSaleResponseData data,
                                       CashSaleReceiptView receiptView, MSWisepadControllerResponseListener listener) {
        refuse(new CashSaleReceiptResponseData(), listener);
    }
}
