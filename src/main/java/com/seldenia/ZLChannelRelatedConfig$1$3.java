package com.seldenia;

import java.util.HashMap;

/**
 * Has the same keys as ZLChannelRelatedConfig$1$2. The endpoints are numeric hosts, except
 * "default", which is the same URL in both maps.
 */
class ZLChannelRelatedConfig$1$3 extends HashMap<String, String> {
    final ZLChannelRelatedConfig$1 outer;

    ZLChannelRelatedConfig$1$3(ZLChannelRelatedConfig$1 outer) {
        this.outer = outer;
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
