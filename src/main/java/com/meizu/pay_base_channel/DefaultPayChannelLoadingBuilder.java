/*
 * Fallback builder that PayChannelManager installs when no other is set; each call returns a new
 * DefaultPayChannelLoading.
 */
package com.meizu.pay_base_channel;

import android.content.Context;

/**
 * 默认加载进度条构造器
 */
public class DefaultPayChannelLoadingBuilder implements IPayChannelLoadingBuilder {
    public IPayChannelLoading instancePayChannelLoading(Context context) {
        return new DefaultPayChannelLoading(context);
    }
}
