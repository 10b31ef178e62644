package com.brileno.royalpos.model;

public class UnitListPojo {
    String id;
    String unit_name;
    String unit_type;
    String unit_value;

    public String getId() {
        return id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_type() {
        return unit_type;
    }

    public String getUnit_value() {
        return unit_value;
    }

}
