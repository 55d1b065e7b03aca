/*
 * Carries one third-level category (id, name, icon, image, background colour) between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: the int first, then the four strings.
 */
package com.meizu.media.ebook.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A third-level category handed to the category detail screen, where it is one filter label.
 */
public class ThirdCategoryParam implements Parcelable {
    private final int id;
    private final String name;
    private final String icon;
    private final String image;
    private final String backgroundColor;

    public ThirdCategoryParam(int id, String name, String icon, String image, String backgroundColor) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.image = image;
        this.backgroundColor = backgroundColor;
    }

    protected ThirdCategoryParam(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them. Reordering either side
        // shifts the strings, so name would come back holding the icon.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(image);
        dest.writeString(backgroundColor);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<ThirdCategoryParam> CREATOR = new Creator<ThirdCategoryParam>() {
        @Override
        public ThirdCategoryParam createFromParcel(Parcel in) {
            return new ThirdCategoryParam(in);
        }

        @Override
        public ThirdCategoryParam[] newArray(int size) {
            return new ThirdCategoryParam[size];
        }
    };
}
