/*
 * Defines two string key constants naming a campaign's type and parameter.
 */
package com.meizu.compaign;

public class CompaignConstants {
    public static final String COMPAIGN_TYPE_KEY = "COMPAIGN_TYPE_KEY";
    public static final String COMPAIGN_PARAM_KEY = "COMPAIGN_PARAM_KEY";
}
