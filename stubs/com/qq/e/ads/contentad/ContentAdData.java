/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.ads.contentad;

import com.qq.e.comm.StandInAdData;

/**
 * One item of a content feed load.
 */
public class ContentAdData extends StandInAdData implements ContentData {

    ContentAdData(String posId, int index) {
        super(posId, index);
    }
}
