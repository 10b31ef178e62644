package com.brileno.royalpos.model;

public class VarPojo {
    String amount;
    String amount_wt;
    String id;
    String name;
    String quantity;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount_wt() {
        return amount_wt;
    }

    public void setAmount_wt(String amount_wt) {
        this.amount_wt = amount_wt;
    }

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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns a new VarPojo holding the same values as pojo; this object is left unchanged.
     */
    public VarPojo setData(VarPojo pojo) {
        VarPojo modal = new VarPojo();
        modal.setId(pojo.getId());
        modal.setName(pojo.getName());
        modal.setQuantity(pojo.getQuantity());
        modal.setAmount(pojo.getAmount());
        modal.setAmount_wt(pojo.getAmount_wt());
        return modal;
    }
}
