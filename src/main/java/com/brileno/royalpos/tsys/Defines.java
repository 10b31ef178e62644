/*
 * Holds two enums. TransactionActivity turns the "description" extra of a result broadcast into a
 * POSAction with valueOf, and KeyedEntryPaymentType has the values NIL and GIFT.
 */
package com.brileno.royalpos.tsys;

public class Defines {
    public static enum POSAction {
        CreateTransaction,
        InitiateKeyedSale,
        InitiateKeyedEntry,
        StatusCall,
        StartOrder,
        AddItem,
        DiscountItem,
        DeleteItem,
        DeleteAllItem,
        UpdateItem,
        UpdateTotal,
        OrderSummary,
        OrderSnapshot,
        Cancel,
        EndOrder,
        GetSignature,
        GetAgreement,
        GetCustomerInput,
        QueryByMessageID,
        Unknown
    }

    public static enum KeyedEntryPaymentType {
        NIL,
        GIFT
    }
}
