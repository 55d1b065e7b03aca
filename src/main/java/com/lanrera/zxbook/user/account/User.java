/*
 * Account record stored by Room in the user table and also used as a network bean; it holds
 * profile fields and access and refresh tokens. Grant types exist in two forms: a stored string
 * column, and a list that Room ignores. getIcon swaps in a guest avatar for accounts that
 * GuestManager knows as guest, while the public icon field keeps the stored value.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import java.util.List;

@Entity(tableName = "user")
@ServiceBean
public class User {

    public static final int UID_NONE = -1;

    @ColumnInfo(name = "_id")
    @PrimaryKey
    public long id;

    public String thirdPartyId;

    public String phone;

    public int status;

    public int sex;
    public String phoneRegion;

    public String nickname;

    public String icon;

    public String safePassword;

    public String createFrom;
    public String createIp;
    public String lmodifyIp;

    public String accessToken;

    public String refreshToken;

    public long lmodify;

    public long createTime;

    /**
     * Not stored and not filled by either constructor, so it starts null; in this class only
     * toString reads it.
     */
    @Ignore
    public List<String> grantTypes;

    /**
     * Private, so it is read and written through getGrantTypesStr and setGrantTypesStr.
     */
    private String grantTypesStr;

    /**
     * Takes one argument per stored field, in field order; grantTypes is not among them.
     */
    public User(long id, String thirdPartyId, String phone, int status, int sex, String phoneRegion,
                String nickname, String icon, String safePassword, String createFrom, String createIp,
                String lmodifyIp, String accessToken, String refreshToken, long lmodify, long createTime,
                String grantTypesStr) {
        this.id = id;
        this.thirdPartyId = thirdPartyId;
        this.phone = phone;
        this.status = status;
        this.sex = sex;
        this.phoneRegion = phoneRegion;
        this.nickname = nickname;
        this.icon = icon;
        this.safePassword = safePassword;
        this.createFrom = createFrom;
        this.createIp = createIp;
        this.lmodifyIp = lmodifyIp;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.lmodify = lmodify;
        this.createTime = createTime;
        this.grantTypesStr = grantTypesStr;
    }

    /**
     * Copies every field except grantTypes, which stays null; string references are shared rather
     * than duplicated, and a null user throws.
     */
    public User(User user) {
        this.id = user.id;
        this.thirdPartyId = user.thirdPartyId;
        this.phone = user.phone;
        this.status = user.status;
        this.sex = user.sex;
        this.phoneRegion = user.phoneRegion;
        this.nickname = user.nickname;
        this.icon = user.icon;
        this.safePassword = user.safePassword;
        this.createFrom = user.createFrom;
        this.createIp = user.createIp;
        this.lmodifyIp = user.lmodifyIp;
        this.accessToken = user.accessToken;
        this.refreshToken = user.refreshToken;
        this.lmodify = user.lmodify;
        this.createTime = user.createTime;
        this.grantTypesStr = user.grantTypesStr;
    }

    @Override
    public String toString() {
        // Prints grantTypes, not grantTypesStr, so a User built by either constructor shows
        // grantTypes=null until the list is set.
        return "User{" +
                "id=" + id +
                ", thirdPartyId='" + thirdPartyId + '\'' +
                ", phone='" + phone + '\'' +
                ", status=" + status +
                ", sex=" + sex +
                ", phoneRegion='" + phoneRegion + '\'' +
                ", nickname='" + nickname + '\'' +
                ", icon='" + icon + '\'' +
                ", safePassword='" + safePassword + '\'' +
                ", createFrom='" + createFrom + '\'' +
                ", createIp='" + createIp + '\'' +
                ", lmodifyIp='" + lmodifyIp + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", lmodify=" + lmodify +
                ", createTime=" + createTime +
                ", grantTypes=" + grantTypes +
                '}';
    }

    public String getGrantTypesStr() {
        return grantTypesStr;
    }

    public void setGrantTypesStr(String types) {
        this.grantTypesStr = types;
    }

    public String getIcon() {
        // For a guest account, the stored icon is ignored and the URI of a bundled drawable is
        // returned as a string. Code that reads icon directly skips this check.
        if(GuestManager.getInstance().hasGuestAccount(id)){
            //游客头像
            return String.valueOf(ImageLoader.getResourceUri(AppUtils.getContext(), R.drawable.zx_icon_avatar_guest_48,
                    "drawable"));
        }
        return icon;
    }
}
