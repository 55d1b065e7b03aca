/*
 * Carries the context a screen was opened from between Android components as a Parcelable. That
 * context is the entry type, list id and name, content type and id, user id, session and search
 * ids, and list position. Each constructor fills a different subset, and fields it does not set
 * keep their Java defaults of null or 0. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. searchUserId, sceneParams and recommendationParams are not
 * written to the parcel. sceneParams can travel separately through writeSceneParams as an Intent
 * extra.
 */
package com.meizu.media.ebook.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.media.ebook.util.StatsUtils;

public class ContextParam implements Parcelable {

    public static final String ARGUMENT_CONTEXT_PARAM = "argument_context_param";

    /**
     * The parcel stores constants by name and reads them back with valueOf. Reordering constants
     * is therefore harmless, but renaming one breaks reading a parcel written under the old name.
     */
    public enum EntryType {
        COLUMN, AUTHOR, CATEGORY, CHART_GROUP, CHART, SPECIALS, FREES, SEARCH, PURCHASED,
        FAVORITE, BANNER, BOOKSHELF, BOOKSHELFSIGNIN, USERCENTER, HTML5, SPECIALS_DETAIL, FREES_DETAIL,
        BOOK_STORE, READING_LAST_PAGE, POST_HISTORY, BOOK_DETAIL_RECOMMEND, BOOKLIST_COLLECTED,
        BOOKLIST, BOOK_DETAIL, OFFER_BOOKLIST, SHOPPING_CART
    }

    /**
     * Must be non-null before parceling, because writeToParcel calls toString on it.
     */
    private EntryType entryType;

    /**
     * 列表名字
     */
    private String entryName;

    /**
     * 列表ID
     */
    private long entryId;

    /**
     * 内容类型
     */
    private int contentType;

    /**
     *  内容ID
     */
    private long contentId;

    /**
     *  用户ID
     */
    private String userId;

    /**
     *  用户ID
     */
    public String getUserID() {
        return userId;
    }

    /**
     *  设置用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     *  搜索用户ID
     */
    private String searchUserId;

    /**
     *  搜索用户ID
     */
    public String getSearchUserID() {
        return searchUserId;
    }
    public void setSearchUserID(String searchUserId) {
        this.searchUserId = searchUserId;
    }

    /**
     *  SessionId
     */
    private String sessionId;

    /**
     *  SearchId
     */
    private String searchId;

    /**
     *  位置信息
     */
    private int position;

    /**
     * The constructor of ContextParam
     * @param entryType
     * @param entryId
     */
    public ContextParam(EntryType entryType, long entryId) {
        this.entryType = entryType;
        this.entryId = entryId;
    }

    /**
     * The constructor of ContextParam
     * @param entryType
     * @param entryId
     * @param userId
     * @param entryName
     */
    public ContextParam(EntryType entryType, long entryId, String userId, String entryName) {
        this.entryType = entryType;
        this.entryId = entryId;
        this.userId = userId;
        this.entryName = entryName;
    }

    /**
     * The constructor of ContextParam
     * @param entryType
     * @param entryId
     * @param userId
     */
    public ContextParam(EntryType entryType, long entryId, String userId) {
        this.entryType = entryType;
        this.entryId = entryId;
        this.userId = userId;
    }

    /**
     * The constructor of ContextParam
     * @param entryType
     * @param entryId
     * @param userId
     * @param sessionId
     * @param searchId
     */
    public ContextParam(EntryType entryType, long entryId, String userId, String
                sessionId, String searchId, int position) {
        this.entryType = entryType;
        this.entryId = entryId;
        this.userId = userId;
        this.sessionId = sessionId;
        this.searchId = searchId;
        this.position = position;
    }


    /**
     * The constructor of ContextParam
     * @param entryType
     * @param entryId
     * @param contentType
     * @param contentId
     */
    public ContextParam(EntryType entryType, long entryId, int contentType, long contentId) {
        this.entryType = entryType;
        this.entryId = entryId;
        this.contentType = contentType;
        this.contentId = contentId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any mismatch shifts every
     * later value. valueOf throws if the stored name is not a current EntryType constant.
     */
    protected ContextParam(Parcel in) {
        entryType = EntryType.valueOf(in.readString());
        entryId = in.readLong();
        entryName = in.readString();
        contentType = in.readInt();
        contentId = in.readLong();
        userId = in.readString();
        sessionId = in.readString();
        searchId = in.readString();
        position = in.readInt();
    }

    public void setSceneParams(StatsUtils.SceneParams sceneParams) {
        this.sceneParams = sceneParams;
    }

    public StatsUtils.SceneParams getSceneParams() {
        return sceneParams;
    }

    /**
     * Does nothing when the param, its scene params or the intent is null. Otherwise it stores the
     * scene params under the "scene_params" extra, because they are not part of the parcel.
     */
    public static final void writeSceneParams(ContextParam cxtParam, Intent intent) {
        if (cxtParam == null
                || cxtParam.getSceneParams() == null || intent == null) {
            return;
        }
        intent.putExtra("scene_params", cxtParam.getSceneParams());
    }

    public void setRecommendationParam(StatsUtils.RecommendationParams recommendationParams) {
        this.recommendationParams = recommendationParams;
    }

    public StatsUtils.RecommendationParams  getRecommendationParams() {
        return recommendationParams;
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getContentType() {
        return contentType;
    }

    public long getContentId() {
        return contentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSearchId() {
        return searchId;
    }

    public int getPosition() {
        return position;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    @Override
    public String toString() {
        // Lists only the parceled fields. searchUserId and both stats params are left out.
        return "ContextParam{" +
                "mEntryType=" + entryType +
                ", mEntryId=" + entryId +
                ", mEntryName=" + entryName +
                ", mContentType=" + contentType +
                ", mContentId=" + contentId +
                ", mUserID=" + userId +
                ", mSessionId=" + sessionId +
                ", mSearchId=" + searchId +
                ", mPosition=" + position +
                '}';
    }

    /**
     * Strings are written with writeString, so null names, ids and user id come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entryType.toString());
        dest.writeLong(entryId);
        dest.writeString(entryName);
        dest.writeInt(contentType);
        dest.writeLong(contentId);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(searchId);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<ContextParam> CREATOR = new Creator<ContextParam>() {
        @Override
        public ContextParam createFromParcel(Parcel in) {
            return new ContextParam(in);
        }

        @Override
        public ContextParam[] newArray(int size) {
            return new ContextParam[size];
        }
    };

    /**
     * Set and read only through its accessors. Neither this field nor sceneParams is written to
     * the parcel.
     */
    private StatsUtils.RecommendationParams recommendationParams;
    private StatsUtils.SceneParams sceneParams;

}
