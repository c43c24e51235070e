/*
 * An id and name pair set once in the constructor; the message and category list adapters display
 * the name.
 */
package com.jaltenex.raintree.model;

public class CategoryItem {
    private String id;
    private String name;

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
