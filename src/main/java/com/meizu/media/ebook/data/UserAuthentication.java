/*
 * Holds one user's access token, token type, refresh token, expiry time and state; load(uid)
 * returns the row whose uid matches, or null from querySingle when none exists.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class UserAuthentication extends BaseModel {

    public long id;
    public long uid;
    public String accessToken;
    public String tokenType;
    public String refreshToken;
    public long expireTime;
    public String userState;

    public static UserAuthentication load(long uid) {
        UserAuthentication userAuthentication = new Select().
                from(UserAuthentication.class)
                .where(UserAuthentication_Table.uid.eq(uid)).querySingle();
        return userAuthentication;
    }
}
