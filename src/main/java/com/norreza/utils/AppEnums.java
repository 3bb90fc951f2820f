/*
 * Holds two nested enums of three constants each; AppUtils.getUpdateMessage switches on UpdateType
 * to pick its text.
 */
package com.norreza.utils;

public class AppEnums {

    public enum AuthType {AUTH, UNIQUE_DEVICE_ID, NONE}

    public enum UpdateType {FORCE_UPDATE, SOFT_UPDATE, MEDIA_UPDATE}
}
