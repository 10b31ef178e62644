/*
 * Read-only package entry tied to a main_order_id: its id, its name and the list of
 * PackageItemPojo rows it contains.
 */
package com.brileno.royalpos.model;

import java.util.List;

public class CustPackPojo {
    String main_order_id;
    String package_id;
    List<PackageItemPojo> package_item;
    String package_name;

    public String getMain_order_id() {
        return main_order_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public List<PackageItemPojo> getPackage_item() {
        return package_item;
    }

    public String getPackage_name() {
        return package_name;
    }

}
