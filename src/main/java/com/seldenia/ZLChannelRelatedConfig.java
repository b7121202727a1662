/*
 * Looks up per-channel settings in a fixed two-level table. The setting name picks an inner map,
 * the channel key picks a value, and a missing channel falls back to the inner map's "default"
 * entry. The table is built once, when the class loads, through the constructors of small HashMap
 * subclasses, and only get reads it afterwards.
 */
package com.seldenia;

import java.util.HashMap;
import java.util.Map;

/** Channel-related settings, looked up by the channel key (the app's package name). */
public final class ZLChannelRelatedConfig {
    public static final String LOG_URL = "log_url";
    public static final String LOG_IP_URL = "log_ip_url";

    private static final Map<String, Map<String, String>> CONFIG = new ChannelTable();

    private ZLChannelRelatedConfig() {
    }

    /** The value of the named setting for the channel, or the setting's "default" entry. */
    public static String get(String name, String channel) {
        // Only LOG_URL and LOG_IP_URL exist. Any other name makes values null, and the next line
        // then throws NullPointerException.
        Map<String, String> values = CONFIG.get(name);
        String value = values.get(channel);
        return value != null ? value : values.get("default");
    }

    /**
     * The per-channel table: the client BI log endpoint by host name, and the same by numeric host.
     */
    private static final class ChannelTable extends HashMap<String, Map<String, String>> {

        ChannelTable() {
            // Both inner maps use the same channel keys, so choosing LOG_URL or LOG_IP_URL changes
            // only whether the endpoint's host is a name or a number.
            put(LOG_URL, new LogUrls());
            put(LOG_IP_URL, new LogIpUrls());
        }
    }

    /**
     * Maps a channel key to its client BI log endpoint, plus a "default" key. Several keys share the
     * same endpoint.
     */
    private static final class LogUrls extends HashMap<String, String> {

        LogUrls() {
            // get falls back to "default", so this key must stay; without it, unknown channels
            // would return null.
            put("default", "https://api.studio.example/clientBiLog");
            put("com.gamedreamer.hk.ql", "http://log.publisher-a.example/clientBiLog");
            put("com.gamedreamer.tw.ql", "http://log.publisher-a.example/clientBiLog");
            put("com.ujoy.ql", "http://log-cn.publisher-b.example/clientBiLog");
            put("com.ujoy.rog", "http://log-en.publisher-b.example/clientBiLog");
            put("com.gmthai.honor", "http://log-th.publisher-c.example/clientBiLog");
            put("com.efunkr.ql.google", "http://log.publisher-d.example/clientBiLog");
            put("com.efunkr.ql.one", "http://log.publisher-d.example/clientBiLog");
            put("com.zloong.eu.it", "http://log.publisher-e.example/clientBiLog");
        }
    }

    /**
     * Has the same keys as LogUrls. The endpoints are numeric hosts, except "default", which is the
     * same URL in both maps.
     */
    private static final class LogIpUrls extends HashMap<String, String> {

        LogIpUrls() {
            // Keeps "default" identical to LogUrls, so an unknown channel reaches the same
            // endpoint through either setting.
            put("default", "https://api.studio.example/clientBiLog");
            put("com.gamedreamer.hk.ql", "http://203.0.113.1/clientBiLog");
            put("com.gamedreamer.tw.ql", "http://203.0.113.1/clientBiLog");
            put("com.ujoy.ql", "http://203.0.113.2/clientBiLog");
            put("com.ujoy.rog", "http://203.0.113.3/clientBiLog");
            put("com.gmthai.honor", "http://203.0.113.4/clientBiLog");
            put("com.efunkr.ql.google", "http://203.0.113.5/clientBiLog");
            put("com.efunkr.ql.one", "http://203.0.113.5/clientBiLog");
            put("com.zloong.eu.it", "http://203.0.113.6/clientBiLog");
        }
    }
}
