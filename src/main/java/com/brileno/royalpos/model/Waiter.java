/*
 * Describes one staff member: user id, names, employee code, role, speciality, colour code and
 * permission flags, kept as Strings except the Integer user id. Most fields are read and written
 * through a getter and a setter.
 */
package com.brileno.royalpos.model;

public class Waiter {
    /**
     * Private, with a getter but no setter, so no method here assigns it and a fresh object
     * returns null from getAllow_barcode_payment.
     */
    private String allow_barcode_payment;

    public String getAllow_barcode_payment() {
        return allow_barcode_payment;
    }

    public String getAllow_payment() {
        return allow_payment;
    }

    public String getColor_code() {
        return color_code;
    }

    public String getEmp_code() {
        return emp_code;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getKdk_show() {
        return kdk_show;
    }

    public String getRole() {
        return role;
    }

    public String getSpeciality() {
        return speciality;
    }

    /**
     * An Integer, unlike the String fields, so it can be null; unboxing a null result into an int
     * throws NullPointerException.
     */
    public Integer getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAllow_payment(String allow_payment) {
        this.allow_payment = allow_payment;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public void setEmp_code(String emp_code) {
        this.emp_code = emp_code;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setKdk_show(String kdk_show) {
        this.kdk_show = kdk_show;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    private String allow_payment;
    /**
     * Package-private, so classes in this package can also use these fields directly.
     */
    String color_code;
    String emp_code;
    private String full_name;

    private String kdk_show;

    String role;
    String role_id;

    String speciality;
    private Integer user_id;
    private String user_name;


}
