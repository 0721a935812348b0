/*
 * Hands out native ad layouts in round-robin order and ignores the line item. With three layouts,
 * successive calls use indexes 0, 1, 2, 0, 1 and so on; with none, they return null. All callers
 * share one counter and reuse the same instances.
 */
package com.we.sdk.core.api.ad.nativead.layout;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.ArrayList;

public class SequenceNativeAdLayoutPolicy implements INativeAdLayoutPolicy {

  private final String tag = "SequenceNativeAdLayoutPolicy";
  private ArrayList<NativeAdLayout> layouts;
  private int count;
  private int index;

  private SequenceNativeAdLayoutPolicy(Builder builder) {
    this.layouts = builder.layouts;
    // The list is the Builder's own but the count is fixed here, so later additions to the Builder
    // are skipped.
    this.count = layouts.size();
  }

  @Override
  public NativeAdLayout getNativeAdLayout(ILineItem lineItem) {
    NativeAdLayout layout = null;
    if (count == 0) {
      //do nothing
    } else {
      int index = this.index % count;
      LogUtil.d(tag, "getNativeAdLayout index is " + index);
      this.index++;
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

    public SequenceNativeAdLayoutPolicy build() {
      return new SequenceNativeAdLayoutPolicy(this);
    }
  }
}
