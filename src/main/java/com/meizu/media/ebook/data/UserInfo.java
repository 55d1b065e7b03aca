/*
 * Account profile and deposit balances persisted through DBFlow; load returns the first row whose
 * uid equals the argument, or null when none matches.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class UserInfo extends BaseModel {
    public long id;
    public long userId;
    public String uid;
    public String nickname;
    public String email;
    public String flyme;
    public String icon;
    public double accountDeposit;
    public double accountHandselDeposit;

    public static UserInfo load(String uid){
        return new Select().from(UserInfo.class).where(UserInfo_Table.uid.eq(uid)).querySingle();
    }
}
