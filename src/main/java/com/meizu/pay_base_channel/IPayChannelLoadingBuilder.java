/*
 * Creates an IPayChannelLoading for a Context; PayChannelManager holds the active builder.
 */
package com.meizu.pay_base_channel;

import android.content.Context;

/**
 * 加载进度条构造器
 */
public interface IPayChannelLoadingBuilder {
    IPayChannelLoading instancePayChannelLoading(Context context);
}
