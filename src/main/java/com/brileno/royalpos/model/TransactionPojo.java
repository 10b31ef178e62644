package com.brileno.royalpos.model;

public class TransactionPojo {
    String success;
    String message;
    Data data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        String merchantId;
        String qrString;
        String transactionId;

        public String getMerchantId() {
            return merchantId;
        }

        public String getQrString() {
            return qrString;
        }

        public String getTransactionId() {
            return transactionId;
        }
    }
}
