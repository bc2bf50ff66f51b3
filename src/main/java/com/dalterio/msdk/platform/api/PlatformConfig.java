/*
 * Read-only view over the parsed platform_config.json object, built by PlatformCore.mInit through
 * the package-private constructor. Every getter uses optString, so a missing key gives an empty
 * string, never null or an exception.
 */
package com.dalterio.msdk.platform.api;

import org.json.JSONObject;

/**
 * The channel settings of assets/platform_config.json.
 */
public class PlatformConfig {
    private final JSONObject config;

    PlatformConfig(JSONObject config) {
        this.config = config;
    }

    public String getGameId() {
        return config.optString("gameId");
    }

    public String getExtra1() {
        return config.optString("extra1");
    }

    public String getExtra2() {
        return config.optString("extra2");
    }

    public String getmAppKey() {
        return config.optString("appKey");
    }

    public String getLoginUrl() {
        return config.optString("loginUrl");
    }
}
