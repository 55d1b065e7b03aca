/*
 * Process-wide static registry: pay channel factories are stored by their getChannelName value and
 * looked up by name, and one loading builder is kept, with a default created lazily if none was
 * set.
 */
package com.meizu.pay_base_channel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @brief 三方支付Factory对象和消息监听管理类
 */
public class PayChannelManager {
    private static IPayChannelLoadingBuilder loadingBuilder = null;
    private static Map<String, ThirdPartyBasePayFactory> factories = new HashMap<String, ThirdPartyBasePayFactory>();

    /**
     * 获取当前已有的通道的名字
     */
    public static Set<String> getCurChannels() {
        // keySet is a live view of the map, so factories added later appear in it and removing a
        // name from it removes that factory.
        Set<String> channels = factories.keySet();
        PayChannelLoger.trace("get channels : " + channels.toString());
        return channels;
    }

    public static void addFactory(ThirdPartyBasePayFactory factory) {
        if (factory != null) {
            PayChannelLoger.trace("add factory : " + factory.getChannelName());
            // A second factory with the same channel name replaces the first.
            factories.put(factory.getChannelName(), factory);
            return;
        }
        PayChannelLoger.e("channelName or factory can not be null !!!");
    }

    public static ThirdPartyBasePayFactory getFactory(String channelName) {
        return factories.get(channelName);
    }

    /**
     * 支付板块进度条构造器
     *
     * @param builder 进度条构造器
     */
    public static void setPayLoadingBuilder(IPayChannelLoadingBuilder builder) {
        if (builder != null) {
            PayChannelLoger.trace("set channels pay progress dialog builder");
            PayChannelManager.loadingBuilder = builder;
            return;
        }
        // Null is rejected, so a builder set here can be replaced but never cleared back to unset.
        throw new IllegalArgumentException("PayChannelManager : ProgressDialogBuilder can't be null !!!");
    }

    /**
     * 获取支付板块进度条构造器
     */
    public static IPayChannelLoadingBuilder getPayLoadingBuilderInstance() {
        // Only reached when setPayLoadingBuilder has not run first; the default is then kept for
        // later calls.
        if (loadingBuilder == null) {
            loadingBuilder = new DefaultPayChannelLoadingBuilder();
        }
        return loadingBuilder;
    }

}
