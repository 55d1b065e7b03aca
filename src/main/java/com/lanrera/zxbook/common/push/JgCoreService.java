/*
 * Empty subclass of the JPush JCommonService that adds no behavior.
 */
package com.lanrera.zxbook.common.push;

import cn.jpush.android.service.JCommonService;

public class JgCoreService extends JCommonService{
}
