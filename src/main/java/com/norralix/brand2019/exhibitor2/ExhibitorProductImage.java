package com.norralix.brand2019.exhibitor2;

import java.io.Serializable;

/** One image of a product, decoded with Gson from the product's images text. */
public class ExhibitorProductImage implements Serializable {
    private String url = "";

    public String getUrl() {
        return url;
    }
}
