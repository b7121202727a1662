package com.seldenia;

import java.util.HashMap;

/**
 * Maps a channel key to its client BI log endpoint, plus a "default" key. Several keys share the
 * same endpoint.
 */
class ZLChannelRelatedConfig$1$2 extends HashMap<String, String> {
    final ZLChannelRelatedConfig$1 outer;

    ZLChannelRelatedConfig$1$2(ZLChannelRelatedConfig$1 outer) {
        this.outer = outer;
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
