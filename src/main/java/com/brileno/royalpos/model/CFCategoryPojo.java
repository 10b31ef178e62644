/*
 * Holds a category's id, category_name and status as text. The id and name have setters, while
 * status can only be read from outside the package.
 */
package com.brileno.royalpos.model;

public class CFCategoryPojo {
    String category_name;
    String id;
    String status;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

}
