/*
 * Remote config for chapter-end reward videos: fetches a key/value map from the reward video
 * service for the "chapter_end" scene and stores it under its own preferences name.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.RemoteConfigBase;

import java.util.HashMap;

/**
 * 章尾激励视频的配置
 */
public class ChapterEndRewardConfig extends RemoteConfigBase {

    @Override
    protected HashMap<String, String> fetchRemoteConfig() throws Exception {
        ReaderVideoRewardService service = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class);
        HttpResultBean<HashMap<String, String>> config = service.getConfig("chapter_end");
        if (config.isSuccess()) {
            return config.getValue();
        }
        // A non-success result is raised as an exception carrying the server message instead of
        // returning an empty map.
        throw new Exception(config.getMessage());
    }

    @Override
    public String getPreferencesName() {
        return "chapter_end_reward_video_config";
    }

    @Override
    public boolean hasUserConfig() {
        return false;
    }

    @Override
    public void updateFinish(boolean success) {

    }
}
