/*
 * Chooses one of a fixed set of native ad layouts at random for each request and ignores the line
 * item. The Builder drops null layouts, and the policy returns a uniformly chosen entry, or null
 * when none was added. The same instances are handed out again and again.
 */
package com.we.sdk.core.api.ad.nativead.layout;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.Random;

public class RandomNativeAdLayoutPolicy implements INativeAdLayoutPolicy {

  private final String tag = "RandomNativeAdLayoutPolicy";
  private ArrayList<NativeAdLayout> layouts;
  private int count;

  private RandomNativeAdLayoutPolicy(Builder builder) {
    this.layouts = builder.layouts;
    // The list is the Builder's own but the count is fixed here, so layouts added to the Builder
    // afterwards are never picked.
    this.count = layouts.size();
  }

  @Override
  public NativeAdLayout getNativeAdLayout(ILineItem lineItem) {
    NativeAdLayout layout = null;
    if (count == 0) {
      //do nothing
    } else {
      int index = new Random().nextInt(count);
      LogUtil.d(tag, "getNativeAdLayout index is " + index);
      layout = layouts.get(index);
    }

    return layout;
  }

  public static class Builder {
    private ArrayList<NativeAdLayout> layouts = new ArrayList<NativeAdLayout>();

    public Builder add(NativeAdLayout layout) {
      if (layout != null) {
        layouts.add(layout);
      }

      return this;
    }

    public RandomNativeAdLayoutPolicy build() {
      return new RandomNativeAdLayoutPolicy(this);
    }
  }
}
