package com.brileno.royalpos.model;

public class SupplierPojo {
    String supplier_id;
    String supplier_name;

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

}
