package com.brileno.royalpos.model;

public class TablePojo {
    String id;
    String name;
    ActiveTablePojo order_data;
    String pin;
    String section_id;
    String section_name;
    String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActiveTablePojo getOrder_data() {
        return order_data;
    }

    public String getPin() {
        return pin;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getSection_name() {
        return section_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
