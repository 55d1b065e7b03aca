/*
 * Empty subclass of the igexin PushService, which GtPushHandler passes to PushManager.initialize.
 */
package com.lanrera.zxbook.common.push;

import com.igexin.sdk.PushService;

public class GtPushService extends PushService {
}
