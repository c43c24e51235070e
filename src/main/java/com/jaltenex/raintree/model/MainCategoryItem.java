/*
 * Pairs a category's display name with the name of its array, both set once by the constructor and
 * read back through getters.
 */
package com.jaltenex.raintree.model;

public class MainCategoryItem {
    private String categoryName;
    private String arrayName;

    public MainCategoryItem(String categoryName, String arrayName) {
        this.categoryName = categoryName;
        this.arrayName = arrayName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArrayName() {
        return arrayName;
    }
}
