/*
 * A name and image URL pair that can travel in Intents and Bundles. writeToParcel writes name then
 * url, and the Parcel constructor reads them back in that order. Both must change together.
 */
package com.jaltenex.raintree.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryItem implements Parcelable {
    private String name;
    private String url;

    public GalleryItem() {
    }

    protected GalleryItem(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    /**
     * Parcelable requires this static field, which the platform uses to rebuild items from a
     * Parcel.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the name field; the gallery grid shows it as the cell title.
     */
    public String getTitle() {
        return name;
    }

    public String getImageUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }
}
