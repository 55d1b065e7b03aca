package com.meizu.compaign.task;

/**
 * 群发任务常量类
 */
public class CompaignConstants {

    /**
     * 群发任务类型
     */
    public static final String COMPAIGN_TYPE_KEY = "compaignType";
    /**
     * 群发任务参数
     */
    public static final String COMPAIGN_PARAM_KEY = "compaignParam";
    /**
     * 群发任务场景
     */
    public static final String ACTION_TYPE_KEY = "actionType";
}
