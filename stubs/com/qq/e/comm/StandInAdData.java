/*
 * Stand-in for the GDT ad SDK (com.qq.e.*): only the members the GDT adapters call. See
 * com.qq.e.comm.StandIn for how it answers.
 */
package com.qq.e.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the index-th ad of a load for a pos id. Its pattern type cycles through large
 * image (1), video (2), three images (3) and small image (4).
 */
public class StandInAdData {
    protected final String posId;
    protected final int index;

    public StandInAdData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public int getAdPatternType() {
        return index % 4 + 1;
    }

    public String getTitle() {
        return "GDT ad " + (index + 1) + " of " + posId;
    }

    public String getDesc() {
        return "Description of GDT ad " + (index + 1);
    }

    public String getIconUrl() {
        return StandIn.imageUrl(posId, "icon");
    }

    public String getImgUrl() {
        return StandIn.imageUrl(posId, "image" + index);
    }

    public List<String> getImgList() {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            images.add(StandIn.imageUrl(posId, "image" + index + "_" + i));
        }
        return images;
    }
}
