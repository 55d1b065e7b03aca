/*
 * Sends message ids to the server's update-message endpoint through the user HTTP client and, when
 * that request fails, turns the same id string into a MessageUpdateEvent for the UI. The id string
 * goes out unchanged as the "ids" parameter and is parsed only on the failure path. updateMessage
 * starts the request asynchronously, and a successful request posts no event.
 */
package com.meizu.media.ebook.model;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.event.MessageUpdateEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MessageManager {
    /**
     * Set after construction by field injection, so it is null inside the constructor and must be
     * set before updateMessage runs.
     */
    @Inject
    HttpClientManager httpClientManager;


    @Inject
    public MessageManager() {
    }

    /**
     * 更新消息
     *
     * @param idsStr 消息ids，ids字符串格式"[d1,d2,d3..dn]"
     */
    public void updateMessage(final String idsStr) {
        // The helper is an anonymous subclass whose overrides supply the URL, parameters and
        // client; doRequest then drives the call and invokes onFailure or onSuccess.
        HttpRequestHelper<HttpResult<ServerApi.UpdateMessage.Value>> helper = new HttpRequestHelper<HttpResult<ServerApi.UpdateMessage.Value>>(ServerApi.UpdateMessage.METHOD, false) {
            @Override
            public String getUrl() {
                return ServerApi.UpdateMessage.getUrl();
            }

            @Override
            public void getParams(RequestParams params) {
                params.put("ids", idsStr);
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserAsyncClient();

            }

            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.UpdateMessage.Value> response, Throwable throwable) {
                //解析消息ids，转为通知界面即可
                List<Long> ids = parseMessageIds(idsStr);
                // A single parsed id is posted as itself, while zero or several ids are posted as
                // 0L; for example "[7]" posts 7 but "[7,8]" posts 0.
                if (ids.size() == 1) {
                    EventBus.getDefault().post(new MessageUpdateEvent(ids.get(0)));

                } else {
                    EventBus.getDefault().post(new MessageUpdateEvent(0L));
                }
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.UpdateMessage.Value> response) {

            }
        };
        if (helper != null) {
            helper.doRequest();
        }

    }


    /**
     * 将服务器获取到idStr="[7]"，转为需要的ids的集合
     */
    private List<Long> parseMessageIds(String idsStr) {
        // Drops the first and last characters, splits on commas and parses each piece, and any
        // exception keeps the ids added so far. For example "[]" becomes "" and then [""],
        // Long.valueOf("") throws, and an empty list is returned. Null or empty input also returns
        // an empty list.
        List<Long> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(idsStr)) {
            try {
                String idsValue = idsStr.substring(1, idsStr.length());//去掉"["
                idsValue = idsValue.substring(0, idsValue.length() - 1);//去掉"]"
                String[] idAry = idsValue.split(",");//","分割
                for (int i = 0; i < idAry.length; i++) {
                    ids.add(Long.valueOf(idAry[i]));
                }
            } catch (Exception e) {
            }
        }
        return ids;
    }
}
