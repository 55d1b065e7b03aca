/*
 * Carries one reply's ids, user and referenced-user strings, reply time, content and author flag
 * between Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so any new field must go at the same spot in both. Equality
 * and hashing rest on id alone.
 */
package com.meizu.media.ebook.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Reply implements Parcelable {


    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel p) {
            return new Reply(p);
        }
        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };

    public Reply(){};

    protected Reply(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        icon = in.readString();
        userName = in.readString();
        userTitle = in.readString();
        replyTime = in.readInt();
        refUserName = in.readString();
        refUserTitle = in.readString();
        content = in.readString();
        isAuthor = in.readInt();
    }

    public long id;
    public long userId;
    public String icon;
    public String userName;
    public String userTitle;
    public int replyTime;
    public String refUserName;
    public String refUserTitle;
    public String content;
    public int isAuthor;

    @Override
    public boolean equals(Object obj){
        // Two replies with the same id are equal; any other comparison falls back to object
        // identity.
        if(obj instanceof Reply && ((Reply)obj).id == this.id)
            return true;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int as Long.hashCode does; for example, id 0x100000001 xors
        // its high word 1 into its low word 1 and gives 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flag) {
        p.writeLong(id);
        p.writeLong(userId);
        p.writeString(icon);
        p.writeString(userName);
        p.writeString(userTitle);
        p.writeInt(replyTime);
        p.writeString(refUserName);
        p.writeString(refUserTitle);
        p.writeString(content);
        p.writeInt(isAuthor);
    }
}
