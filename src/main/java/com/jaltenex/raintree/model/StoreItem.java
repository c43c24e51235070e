/*
 * Holds one store's details as eight strings, set once by the constructor and read through
 * getters; the phone is read with getStorePhone rather than getPhone.
 */
package com.jaltenex.raintree.model;

public class StoreItem {
    /**
     * Every field is a final String, numeric-looking ones included, so rating and distance must be
     * parsed before any comparison or arithmetic.
     */
    private final String storeId, storeName, address, phone, hop, pickup, rating, distance;

    public StoreItem(String storeId, String storeName, String address, String phone, String hop, String pickup,
                     String rating, String distance) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.address = address;
        this.phone = phone;
        this.hop = hop;
        this.pickup = pickup;
        this.rating = rating;
        this.distance = distance;
    }

    public String getStoreId() { return storeId; }
    public String getStoreName() { return storeName; }
    public String getAddress() { return address; }
    public String getStorePhone() { return phone; }
    public String getHop() { return hop; }
    public String getPickup() { return pickup; }
    public String getRating() { return rating; }
    public String getDistance() { return distance; }
}
