/*
 * Plain data record for one collection entry of a user, persisted through UserCollection_Table;
 * type tells entries apart using the TYPE_BOOK and TYPE_BOOKLIST constants.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class UserCollection extends BaseModel {
    public long id;
    public String uid;
    public int type;
    public long contentId;
    public String contentName;
    public String info;
    public String image;
    public String imageLocal;

    public static final int TYPE_BOOK = 0;
    public static final int TYPE_BOOKLIST = 1;


}
