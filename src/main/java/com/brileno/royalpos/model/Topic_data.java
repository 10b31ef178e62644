/*
 * Carries three text values (a category name, an image name and quote text), exposed only through
 * getters.
 */
package com.brileno.royalpos.model;

public class Topic_data {

    private String category_name,image_name,quote_text;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public Topic_data() {
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getQuote_text() {
        return quote_text;
    }
}
