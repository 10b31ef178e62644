/*
 * Holds one key and its value as Strings, both settable and readable. Nothing pairs, checks or
 * validates them.
 */
package com.brileno.royalpos.model;

public class SettingPojo {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
