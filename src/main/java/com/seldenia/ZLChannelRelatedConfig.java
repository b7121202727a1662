package com.seldenia;

import java.util.Map;

/** Channel-related settings, looked up by the channel key (the app's package name). */
public final class ZLChannelRelatedConfig {
    public static final String LOG_URL = "log_url";
    public static final String LOG_IP_URL = "log_ip_url";

    private static final Map<String, Map<String, String>> CONFIG = new ZLChannelRelatedConfig$1();

    private ZLChannelRelatedConfig() {
    }

    /** The value of the named setting for the channel, or the setting's "default" entry. */
    public static String get(String name, String channel) {
        Map<String, String> values = CONFIG.get(name);
        String value = values.get(channel);
        return value != null ? value : values.get("default");
    }
}
