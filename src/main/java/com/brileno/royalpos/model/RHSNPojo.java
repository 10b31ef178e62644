/*
 * Holds one HSN row as strings (GST rate, taxable value, sales amount, summed quantity and summed
 * tax amounts), exposed through getters only.
 */
package com.brileno.royalpos.model;

public class RHSNPojo {

    public String getGst_rate() {
        return gst_rate;
    }

    public String getHsn() {
        return hsn;
    }

    public String getItem_taxable_value() {
        return item_taxable_value;
    }

    public String getSales_amt() {
        return sales_amt;
    }

    public String getSum_of_bill_qty() {
        return sum_of_bill_qty;
    }

    public String getSum_of_cgst_amount() {
        return sum_of_cgst_amount;
    }

    public String getSum_of_item_tax() {
        return sum_of_item_tax;
    }

    public String getSum_of_sgst_amount() {
        return sum_of_sgst_amount;
    }

    String gst_rate;
    String hsn;
    String item_taxable_value;
    String sales_amt;
    /**
     * The sums arrive already computed; nothing here checks that cgst plus sgst equals
     * sum_of_item_tax, and callers must parse these strings before doing arithmetic.
     */
    String sum_of_bill_qty;
    String sum_of_cgst_amount;
    String sum_of_item_tax;
    String sum_of_sgst_amount;
}
