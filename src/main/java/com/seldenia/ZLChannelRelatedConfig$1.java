package com.seldenia;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-channel table: the client BI log endpoint by host name, and the same by numeric host.
 */
class ZLChannelRelatedConfig$1 extends HashMap<String, Map<String, String>> {

    ZLChannelRelatedConfig$1() {
        put(ZLChannelRelatedConfig.LOG_URL, new ZLChannelRelatedConfig$1$2(this));
        put(ZLChannelRelatedConfig.LOG_IP_URL, new ZLChannelRelatedConfig$1$3(this));
    }
}
