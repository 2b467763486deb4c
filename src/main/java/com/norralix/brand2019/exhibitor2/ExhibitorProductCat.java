package com.norralix.brand2019.exhibitor2;

import java.io.Serializable;

/** A product category, decoded with Gson from the product's all_categories text. */
public class ExhibitorProductCat implements Serializable {
    private int id = 0;
    private String name = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
