/*
 * All fields are Strings set once in the constructor and read through getters. CouponAdapter shows
 * the name, the two prices with a "$" prefix and the image at productUrl. The other getters supply
 * store and detail data.
 */
package com.jaltenex.raintree.model;

/** A coupon, deal or promotion of a store, as listed by ProductActivity and SearchActivity. */
public class CouponItem {
    private final String productName, originalPrice, discountPrice, productUrl, type;
    private final String storeId, storeName, storePhone, productDetail;

    /**
     * Every parameter is a String, so passing two of them in swapped order compiles without error
     * and only shows as wrong data.
     */
    public CouponItem(String id, String productName, String originalPrice, String discountPrice, String couponType,
                      String productUrl, String type, String storeId, String storeName, String storePhone,
                      String productDetail) {
        this.productName = productName;
        this.originalPrice = originalPrice;
        this.discountPrice = discountPrice;
        this.productUrl = productUrl;
        this.type = type;
        this.storeId = storeId;
        this.storeName = storeName;
        this.storePhone = storePhone;
        this.productDetail = productDetail;
    }

    public String getProductName() { return productName; }
    public String getOriginalPrice() { return originalPrice; }
    public String getDiscountPrice() { return discountPrice; }
    public String getProductUrl() { return productUrl; }
    public String getType() { return type; }
    public String getStoreId() { return storeId; }
    public String getStoreName() { return storeName; }
    public String getStorePhone() { return storePhone; }
    public String getProductDetail() { return productDetail; }
}
