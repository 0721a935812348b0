/*
 * Describes a native ad's view layout and fills it with ad content. A Builder holds a layout
 * resource or a ready-made ViewGroup plus the resource ID of each slot, and the static factories
 * preconfigure it with the SDK's default IDs. After build(), inflate(Context) must run before the
 * setters: it resolves each slot by ID and hides them all. Each setter then fills one slot and
 * shows it, or hides it when the value is null or empty. The view lists give callers the slots to
 * register for clicks, and copy() returns a second, uninflated instance with the same IDs.
 */
package com.we.sdk.core.api.ad.nativead.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.we.sdk.R;
import com.we.sdk.core.internal.utils.image.model.ImageSize;
import com.we.sdk.core.common.image.loader.ImageLoader;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NativeAdLayout {

  /**
   * Root view the slots are looked up in; set by inflate, from the Builder's ViewGroup when one
   * was given, else freshly inflated from the resource.
   */
  private ViewGroup rootLayout;
  private TextView title;
  private TextView subTitle;
  private TextView body;
  private TextView advertiser;
  private TextView callToAction;
  private ViewGroup iconLayout;
  /**
   * This field, mediaView and adChoicesView hold the views passed to setIconView, setMediaView and
   * setAdChoicesView, kept only so the matching getters can return them.
   */
  private View iconView;
  /**
   * This field and mediaImageScaleType are copied from the Builder in inflate, so both are null
   * before it; the image setters apply them to each new ImageView.
   */
  private ImageView.ScaleType iconScaleType;
  private ViewGroup mediaViewLayout;
  private View mediaView;
  private ImageView.ScaleType mediaImageScaleType;
  private ViewGroup adChoicesLayout;
  private View adChoicesView;
  private RatingBar ratingBar;
  private TextView ratingTextView;
  private TextView price;
  private TextView store;
  /**
   * The Builder itself, not a snapshot: the ID getters, getLayoutId and copy read it, so changing
   * the Builder after build() changes what they return and what a later inflate resolves.
   */
  private Builder builder;

  private NativeAdLayout(Builder builder) {
    this.builder = builder;
  }

  /**
   * 加载图片, 按父布局的尺寸缩放.
   */
  public static void loadImage(String url, ImageView image) {
    // Picks a decode size from the image's parent. Example: the parent is not yet laid out (0x0),
    // and its LayoutParams have width 300 and height WRAP_CONTENT (-2). w becomes 300, h falls
    // back to 300, and the load asks for 300x300. MATCH_PARENT and WRAP_CONTENT are negative, so
    // only explicit pixel sizes count.
    try {
      int w = 0;
      int h = 0;
      LogUtil.d("haha", "w: " + w + ", h: " + h);

      // The image must already be added to its slot for a parent to be found; the apply methods
      // add it before calling here. An image with no ViewGroup parent keeps 0x0 and is loaded
      // without an ImageSize.
      ViewParent parent = image.getParent();
      if (parent instanceof ViewGroup) {
        ViewGroup layout = (ViewGroup) parent;
        w = layout.getWidth();
        h = layout.getHeight();
        // Zero means the parent has not been measured yet, so its declared LayoutParams size is
        // tried instead.
        if (w <= 0 || h <= 0) {
          ViewGroup.LayoutParams lp = layout.getLayoutParams();
          w = lp.width;
          h = lp.height;
        }

        LogUtil.d("haha", "w2: " + w + ", h2: " + h);
      }

      // With no usable dimension the image is loaded without an ImageSize; with one, the missing
      // side copies the other, giving a square target.
      if (w <= 0 && h <= 0) {
        ImageLoader.getInstance().displayImage(url, image);
      } else {
        if (w <= 0) {
          w = h;
        }

        if (h <= 0) {
          h = w;
        }

        LogUtil.d("haha", "w3: " + w + ", h3: " + h);
        ImageSize imageSize = new ImageSize(w, h);
        ImageLoader.getInstance().displayImage(url, image, imageSize);
      }
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
  }

  @Deprecated
  public static NativeAdLayout getLargeLayout() {
    return getLargeLayout1();
  }

  /**
   * 大图广告布局1.
   */
  public static NativeAdLayout getLargeLayout1() {
    // Each factory call returns a new, uninflated instance, so separate ads do not share views.
    return createLayoutBuilder(R.layout.wesdk_nativead_large_1).build();
  }

  /**
   * 大图广告布局2.
   */
  public static NativeAdLayout getLargeLayout2() {
    return createLayoutBuilder(R.layout.wesdk_nativead_large_2).build();
  }

  /**
   * 大图广告布局3.
   */
  public static NativeAdLayout getLargeLayout3() {
    return createLayoutBuilder(R.layout.wesdk_nativead_large_3).build();
  }
  /**
   * 大图广告布局4.
   */
  public static NativeAdLayout getLargeLayout4() {
    return createLayoutBuilder(R.layout.wesdk_nativead_large_4).build();
  }

  /**
   * 创建大图广告布局Builder.
   */
  private static Builder createLayoutBuilder(int layoutId) {
    // The large layouts set FIT_CENTER for the media image, the same value the Builder starts
    // with; the icon keeps the Builder's default, also FIT_CENTER.
    return new Builder()
            .setLayoutIdWithDefaultViewId(layoutId)
            .setMediaImageScaleType(ImageView.ScaleType.FIT_CENTER);
  }

  /**
   * 中等广告布局.
   */
  public static NativeAdLayout getMediumLayout() {
    return createMediumBuilder().build();
  }

  private static Builder createMediumBuilder() {
    // Medium, small and full layouts differ only in the layout resource; all use the default slot
    // IDs and default scale types.
    return new Builder()
            .setLayoutIdWithDefaultViewId(R.layout.wesdk_nativead_medium);
  }

  /**
   * 小图广告布局.
   */
  public static NativeAdLayout getSmallLayout() {
    return createSmallBuilder().build();
  }

  private static Builder createSmallBuilder() {
    return new Builder()
            .setLayoutIdWithDefaultViewId(R.layout.wesdk_nativead_small);
  }

  /**
   * 全屏广告布局1.
   */
  public static NativeAdLayout getFullLayout1() {
    return createFullLayout(R.layout.wesdk_nativead_full_1);
  }

  /**
   * 全屏广告布局2.
   */
  public static NativeAdLayout getFullLayout2() {
    return createFullLayout(R.layout.wesdk_nativead_full_2);
  }
  /**
   * 全屏广告布局3.
   */
  public static NativeAdLayout getFullLayout3() {
    return createFullLayout(R.layout.wesdk_nativead_full_3);
  }

  /**
   * 全屏广告布局4.
   */
  public static NativeAdLayout getFullLayout4() {
    return createFullLayout(R.layout.wesdk_nativead_full_4);
  }

  /**
   * 创建全屏广告布局.
   */
  private static NativeAdLayout createFullLayout(int layoutId) {
    return new Builder()
            .setLayoutIdWithDefaultViewId(layoutId)
            .build();
  }

  /**
   * 初始化需要使用的View.<br/>
   * @see #inflate(Context)
   */
  @Deprecated
  public void inflate() {
    // Takes the Context from WeSdk.getDefault() and otherwise behaves like the overload below.
    inflate(WeSdk.getDefault().getContext());
  }

  public void inflate(Context context) {
    // A ViewGroup given to the Builder takes priority over the layout resource and is used as is,
    // so the context is unused and each inflate of this instance reuses the same views.
    if (builder.layout != null) {
      rootLayout = builder.layout;

    } else {
      // Inflated without a parent, so the resource's root gets no LayoutParams from its XML
      // attributes until it is added to a container; the cast requires that root to be a
      // ViewGroup.
      rootLayout = (ViewGroup)LayoutInflater.from(context).inflate(builder.layoutId, null);
    }

    // Each cast assumes the ID names a view of that type. An ID of 0, or one absent from the
    // layout, leaves the field null, and the setters then skip that slot.
    this.title = (TextView) findView(builder.titleId);
    this.subTitle = (TextView) findView(builder.subTitleId);
    this.body = (TextView) findView(builder.bodyId);
    this.advertiser = (TextView) findView(builder.advertiserId);
    this.callToAction = (TextView) findView(builder.callToActionId);
    this.iconLayout = (ViewGroup) findView(builder.iconLayoutId);
    this.iconScaleType = builder.iconScaleType;
    this.mediaViewLayout = (ViewGroup) findView(builder.mediaViewLayoutId);
    this.mediaImageScaleType = builder.mediaImageScaleType;
    this.adChoicesLayout = (ViewGroup) findView(builder.adChoicesLayoutId);
    this.ratingBar = (RatingBar) findView(builder.ratingBarId);
    this.ratingTextView = (TextView) findView(builder.ratingTextViewId);
    this.price = (TextView) findView(builder.priceId);
    this.store = (TextView) findView(builder.storeId);

    // All slots start GONE, so a slot whose setter is never called, or gets empty content, stays
    // out of the layout.
    hideView(title);
    hideView(subTitle);
    hideView(body);
    hideView(advertiser);
    hideView(callToAction);
    hideView(iconLayout);
    hideView(mediaViewLayout);
    hideView(adChoicesLayout);
    hideView(ratingBar);
    hideView(ratingTextView);
    hideView(price);
    hideView(store);
  }

  private View findView(int viewId) {
    // 0 is the Builder's unset value, meaning the layout has no such slot.
    return (viewId != 0) ? rootLayout.findViewById(viewId) : null;
  }

  private void hideView(View view) {
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * 根布局.
   */
  public ViewGroup getRootLayout() {
    return rootLayout;
  }

  /**
   * 标题TextView.
   */
  public TextView getTitle() {
    return title;
  }

  /**
   * 设置标题TextView的值.
   */
  public void setTitle(String title) {
    // Like the other setters, this shows nothing until inflate has run, since the slot field is
    // still null.
    applyText(title, this.title);
  }

  /**
   * 副标题TextView.
   */
  public TextView getSubTitle() {
    return subTitle;
  }

  /**
   * 设置副标题TextView的值.
   */
  public void setSubTitle(String subTitle) {
    applyText(subTitle, this.subTitle);
  }

  /**
   * 内容TextView.
   */
  public TextView getBody() {
    return body;
  }

  /**
   * 设置内容TextView的值.
   */
  public void setBody(String body) {
    applyText(body, this.body);
  }

  /**
   * 推广公司名称TextView.
   */
  public TextView getAdvertiser() {
    return advertiser;
  }

  /**
   * 设置推广公司名称的值.
   */
  public void setAdvertiser(String advertiser) {
    applyText(advertiser, this.advertiser);
  }

  /**
   * 行动点(Call To Action)TextView.
   */
  public TextView getCallToAction() {
    return callToAction;
  }

  /**
   * 设置CTA的值.
   */
  public void setCallToAction(String callToAction) {
    applyText(callToAction, this.callToAction);
  }

  /**
   * 图标区域(iconView的父布局).
   */
  public ViewGroup getIconLayout() {
    return iconLayout;
  }

  /**
   * 图标View.
   * @deprecated 已废弃
   */
  @Deprecated
  public View getIconView() {
    return iconView;
  }

  /**
   * 设置图标的View.
   */
  public void setIconView(View iconView) {
    // The caller's view replaces whatever the icon slot held and must not already have a parent,
    // or addView throws. The reference is stored even when the layout has no icon slot.
    attachView(iconView, this.iconLayout);
    this.iconView = iconView;
  }

  /**
   * 媒体内容区域(mediaView的父布局).
   */
  public ViewGroup getMediaViewLayout() {
    return mediaViewLayout;
  }

  /**
   * 媒体内容View.
   * @deprecated 已废弃
   */
  @Deprecated
  public View getMediaView() {
    return mediaView;
  }

  /**
   * 设置媒体内容View.
   */
  public void setMediaView(View mediaView) {
    attachView(mediaView, this.mediaViewLayout);
    this.mediaView = mediaView;
  }

  /**
   * 广告标志布局.
   */
  public ViewGroup getAdChoicesLayout() {
    return adChoicesLayout;
  }

  /**
   * 广告标志View.
   */
  public View getAdChoicesView() {
    return adChoicesView;
  }

  /**
   * 设置广告标志View.
   */
  public void setAdChoicesView(View adChoicesView) {
    attachView(adChoicesView, this.adChoicesLayout);
    this.adChoicesView = adChoicesView;
  }

  /**
   * 评分RatingBar.
   */
  public RatingBar getRatingBar() {
    return ratingBar;
  }

  /**
   * 评分TextView.
   */
  public TextView getRatingTextView() {
    return ratingTextView;
  }

  /**
   * 评分View.
   */
  public View getRatingView() {
    // Prefers the RatingBar; the TextView is returned only when the layout has no bar.
    return (ratingBar != null) ? ratingBar : ratingTextView;
  }

  /**
   * 价格TextView.
   */
  public TextView getPrice() {
    return price;
  }

  /**
   * 设置价格的值.
   */
  public void setPrice(String price) {
    // A price of "0", even with surrounding spaces, counts as no price and hides the slot, as null
    // and empty do.
    if (price != null && price.trim().equals("0")) {
      price = "";
    }
    applyText(price, this.price);
  }

  /**
   * 设置价格的值.
   */
  public void setPrice(double price) {
    // NaN, infinities and zero all map to "0", which the String overload hides. Other values use
    // Double's text form, so 2 shows as "2.0" and 1.5 as "1.5"; negative prices are shown.
    if (Double.isNaN(price) || Double.isInfinite(price) || price == 0) {
      setPrice(String.valueOf(0));
    } else {
      setPrice(String.valueOf(price));
    }
  }

  /**
   * 商店TextView.
   */
  public TextView getStore() {
    return store;
  }

  /**
   * 设置商店的值.
   */
  public void setStore(String store) {
    applyText(store, this.store);
  }

  /**
   * 用于注册点击事件的View.
   * @deprecated 已废弃
   */
  @Deprecated
  public View getRegisterView() {
    return rootLayout;
  }

  /**
   * 获取所有View的list.
   */
  public ArrayList<View> getAllViewList() {
    // Call-to-action comes first and the root last. Slots are included whether visible or hidden;
    // only null ones are skipped. Media, icon and AdChoices contribute their container layouts,
    // not the views placed inside them.
    ArrayList<View> views = new ArrayList<>();
    if (callToAction != null) {
      views.add(callToAction);
    }

    if (title != null) {
      views.add(title);
    }

    if (mediaViewLayout != null) {
      views.add(mediaViewLayout);
    }

    if (body != null) {
      views.add(body);
    }

    if (subTitle != null) {
      views.add(subTitle);
    }

    if (iconLayout != null) {
      views.add(iconLayout);
    }

    if (advertiser != null) {
      views.add(advertiser);
    }

    if (ratingBar != null) {
      views.add(ratingBar);
    }

    if (ratingTextView != null) {
      views.add(ratingTextView);
    }

    if (price != null) {
      views.add(price);
    }

    if (store != null) {
      views.add(store);
    }

    if (adChoicesLayout != null) {
      views.add(adChoicesLayout);
    }

    if (rootLayout != null) {
      views.add(rootLayout);
    }

    return views;
  }

  /**
   * 获取非媒体内容View的list.
   */
  public ArrayList<View> getNonMediaViewList() {
    // Same order and rules as getAllViewList, but without the media slot container; the root view
    // is still the last entry.
    ArrayList<View> views = new ArrayList<>();
    if (callToAction != null) {
      views.add(callToAction);
    }

    if (title != null) {
      views.add(title);
    }

    if (body != null) {
      views.add(body);
    }

    if (subTitle != null) {
      views.add(subTitle);
    }

    if (iconLayout != null) {
      views.add(iconLayout);
    }

    if (advertiser != null) {
      views.add(advertiser);
    }

    if (ratingBar != null) {
      views.add(ratingBar);
    }

    if (ratingTextView != null) {
      views.add(ratingTextView);
    }

    if (price != null) {
      views.add(price);
    }

    if (store != null) {
      views.add(store);
    }

    if (adChoicesLayout != null) {
      views.add(adChoicesLayout);
    }

    if (rootLayout != null) {
      views.add(rootLayout);
    }

    return views;
  }

  /**
   * 用于注册点击事件的View的list.
   * @deprecated 已废弃，现以getAllViewList替代
   */
  @Deprecated
  public ArrayList<View> getRegisterViewList() {
    return getAllViewList();
  }

  /**
   * 整体布局.
   */
  public int getLayoutId() {
    return builder.layoutId;
  }

  /**
   * 标题TextView在布局中的ID.
   */
  public int getTitleId() {
    return builder.titleId;
  }

  /**
   * 副标题TextView在布局中的ID.
   */
  public int getSubTitleId() {
    return builder.subTitleId;
  }

  /**
   * 内容TextView在布局中的ID.
   */
  public int getBodyId() {
    return builder.bodyId;
  }

  /**
   * 推广业务名称TextView在布局中的ID.
   */
  public int getAdvertiserId() {
    return builder.advertiserId;
  }

  /**
   * 行动按钮TextView在布局中的ID.
   */
  public int getCallToActionId() {
    return builder.callToActionId;
  }

  /**
   * 图标区域在布局中的ID.
   */
  public int getIconLayoutId() {
    return builder.iconLayoutId;
  }

  /**
   * 图标区域图片的缩放类型.
   */
  public ImageView.ScaleType getIconScaleType() {
    return builder.iconScaleType;
  }

  /**
   * 媒体内容区域在布局中的ID.
   */
  public int getMediaViewLayoutId() {
    return builder.mediaViewLayoutId;
  }

  /**
   * 媒体内容区域图片的缩放类型.
   */
  public ImageView.ScaleType getMediaImageScaleType() {
    return builder.mediaImageScaleType;
  }

  /**
   * 广告标志区域在布局中的ID.
   */
  public int getAdChoicesLayoutId() {
    return builder.adChoicesLayoutId;
  }
  /**
   * 评分TextView在布局中的ID.
   */
  public int getRatingTextViewId() {
    return builder.ratingTextViewId;
  }

  /**
   * 评分RatingBar在布局中的ID.
   */
  public int getRatingBarId() {
    return builder.ratingBarId;
  }

  /**
   * 价格TextView在布局中的ID.
   */
  public int getPriceId() {
    return builder.priceId;
  }

  /**
   * 商店TextView在布局中的ID.
   */
  public int getStoreId() {
    return builder.storeId;
  }

  /**
   * 设置图标.
   */
  public void setIcon(String url) {
    // Icon and media setters use the scale type captured at inflate; the AdChoices setters always
    // use FIT_CENTER.
    applyImageUrlWithScale(url, iconLayout, iconScaleType);
  }

  /**
   * 设置图标.
   */
  public void setIcon(Drawable drawable) {
    applyDrawableWithScale(drawable, iconLayout, iconScaleType);
  }

  /**
   * 设置图标.
   */
  public void setIcon(Bitmap bitmap) {
    applyBitmapWithScale(bitmap, iconLayout, iconScaleType);
  }

  /**
   * 设置媒体内容.
   */
  public void setMedia(String url) {
    applyImageUrlWithScale(url, mediaViewLayout, mediaImageScaleType);
  }

  /**
   * 设置媒体内容.
   */
  public void setMedia(Drawable drawable) {
    applyDrawableWithScale(drawable, mediaViewLayout, mediaImageScaleType);
  }

  /**
   * 设置媒体内容.
   */
  public void setMedia(Bitmap bitmap) {
    applyBitmapWithScale(bitmap, mediaViewLayout, mediaImageScaleType);
  }

  /**
   * 设置广告标志.
   */
  public void setAdChoices(String url) {
    applyImageUrl(url, adChoicesLayout);
  }

  /**
   * 设置广告标志.
   */
  public void setAdChoices(Drawable drawable) {
    applyDrawable(drawable, adChoicesLayout);
  }

  /**
   * 设置广告标志.
   */
  public void setAdChoices(Bitmap bitmap) {
    applyBitmap(bitmap, adChoicesLayout);
  }

  /**
   * 设置广告标志.
   */
  public void setAdChoicesText(String text) {
    if (adChoicesLayout != null) {
      if (!TextUtils.isEmpty(text)) {
        // A plain TextView with default styling that fills the slot in both directions, like the
        // image setters.
        TextView textView = new TextView(adChoicesLayout.getContext());
        textView.setText(text);

        adChoicesLayout.removeAllViews();
        // Earlier children are removed first so that repeated calls do not stack views.
        adChoicesLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adChoicesLayout.setVisibility(View.VISIBLE);
      } else {
        adChoicesLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 设置评分.
   */
  public void setRating(double rating) {
    // Values above 5 are capped, then shown with at most two decimals: 7 becomes "5", 4.567
    // becomes "4.57", 3.0 becomes "3". Zero, negatives and NaN are not above 0, so they give an
    // empty string and hide both views.
    if (rating > 5) {
      rating = 5;
    }

    // DecimalFormat uses the default locale, so the decimal separator can be a comma.
    DecimalFormat format = new DecimalFormat("#.##");
    String ratingStr;
    if (rating > 0) {
      ratingStr = format.format(rating);
    } else {
      ratingStr = "";
    }

    applyText(ratingStr, this.ratingTextView);
    if (ratingBar != null) {
      if (rating > 0) {
        ratingBar.setRating((float) rating);
        ratingBar.setVisibility(View.VISIBLE);
      } else {
        ratingBar.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 设置评分.
   */
  public void setRating(String rating) {
    // The text is shown exactly as given, without the cap at 5 that the double overload applies;
    // only the bar uses the parsed number.
    applyText(rating, this.ratingTextView);
    if (ratingBar != null) {
      if (!TextUtils.isEmpty(rating)) {
        // Text that is not a number hides the bar.
        float ratingF = 0;
        try {
          ratingF = Float.valueOf(rating);
        } catch (NumberFormatException ignore) {
        }
        if (ratingF > 0) {
          ratingBar.setRating(ratingF);
          ratingBar.setVisibility(View.VISIBLE);
        } else {
          ratingBar.setVisibility(View.GONE);
        }
      } else {
        ratingBar.setVisibility(View.GONE);
      }
    }
  }

  /**
   * TextUtils.isEmpty treats null and "" as empty, so both hide the view; whitespace-only text is
   * not empty and is shown.
   */
  private void applyText(String text, TextView view) {
    if (view != null) {
      if (!TextUtils.isEmpty(text)) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
      } else {
        view.setVisibility(View.GONE);
      }
    }
  }

  private void applyImageUrl(String url, ViewGroup layout) {
    applyImageUrlWithScale(url, layout, ImageView.ScaleType.FIT_CENTER);
  }

  /**
   * Each call creates a fresh ImageView and clears the slot first, so repeated calls replace
   * images instead of stacking them.
   */
  private void applyImageUrlWithScale(String url, ViewGroup layout, ImageView.ScaleType scaleType) {
    if (layout != null) {
      if (!TextUtils.isEmpty(url)) {
        ImageView image = new ImageView(layout.getContext());
        image.setScaleType(scaleType);

        layout.removeAllViews();
        // Added before loadImage so that the image's parent is the slot, whose size loadImage
        // reads to choose the decode size.
        layout.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.VISIBLE);

        loadImage(url, image);

      } else {
        // An empty URL hides the whole slot and starts no load.
        layout.setVisibility(View.GONE);
      }
    }
  }

  private void applyDrawable(Drawable drawable, ViewGroup layout) {
    applyDrawableWithScale(drawable, layout, ImageView.ScaleType.FIT_CENTER);
  }

  /**
   * Same replace-and-show steps as the URL variant, but the image is set at once from the given
   * Drawable.
   */
  private void applyDrawableWithScale(Drawable drawable, ViewGroup layout,
                                      ImageView.ScaleType scaleType) {
    if (layout != null) {
      if (drawable != null) {
        ImageView image = new ImageView(layout.getContext());
        image.setImageDrawable(drawable);
        image.setScaleType(scaleType);

        layout.removeAllViews();
        layout.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.VISIBLE);
      } else {
        layout.setVisibility(View.GONE);
      }
    }
  }

  private void applyBitmap(Bitmap bitmap, ViewGroup layout) {
    applyBitmapWithScale(bitmap, layout, ImageView.ScaleType.FIT_CENTER);
  }

  private void applyBitmapWithScale(Bitmap bitmap, ViewGroup layout,
                                    ImageView.ScaleType scaleType) {
    if (layout != null) {
      if (bitmap != null) {
        ImageView image = new ImageView(layout.getContext());
        image.setImageBitmap(bitmap);
        image.setScaleType(scaleType);

        layout.removeAllViews();
        layout.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.VISIBLE);
      } else {
        layout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Used by the three view setters. A non-null view becomes the slot's only child and the slot is
   * shown; null hides the slot but leaves its old children in place.
   */
  private void attachView(View view, ViewGroup layout) {
    if (layout != null) {
      if (view != null) {
        layout.removeAllViews();
        layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.VISIBLE);
      } else {
        layout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 复制布局.
   */
  public NativeAdLayout copy() {
    // The copy gets the same layout resource, slot IDs and scale types, but none of the inflated
    // views or content, so it must be inflated itself. If the Builder held a ViewGroup, the copy
    // gets that same ViewGroup, and both instances then fill the same views.
    return new Builder()
            .setLayoutId(getLayoutId())
            .setLayout(builder.layout)
            .setTitleId(getTitleId())
            .setSubTitleId(getSubTitleId())
            .setBodyId(getBodyId())
            .setAdvertiserId(getAdvertiserId())
            .setCallToActionId(getCallToActionId())
            .setIconLayoutId(getIconLayoutId())
            .setIconScaleType(getIconScaleType())
            .setMediaViewLayoutId(getMediaViewLayoutId())
            .setMediaImageScaleType(getMediaImageScaleType())
            .setAdChoicesLayoutId(getAdChoicesLayoutId())
            .setRatingBarId(getRatingBarId())
            .setRatingTextViewId(getRatingTextViewId())
            .setPriceId(getPriceId())
            .setStoreId(getStoreId())
            .build();
  }

  /**
   * IDs left at 0 mark slots the layout lacks; both scale types start as FIT_CENTER.
   */
  public static class Builder {
    private int layoutId;
    private ViewGroup layout;
    private int titleId;
    private int subTitleId;
    private int bodyId;
    private int advertiserId;
    private int callToActionId;
    private int iconLayoutId;
    private ImageView.ScaleType iconScaleType = ImageView.ScaleType.FIT_CENTER;
    private int mediaViewLayoutId;
    private ImageView.ScaleType mediaImageScaleType = ImageView.ScaleType.FIT_CENTER;
    private int adChoicesLayoutId;
    private int ratingBarId;
    private int ratingTextViewId;
    private int priceId;
    private int storeId;

    public Builder setLayoutId(int layoutId) {
      this.layoutId = layoutId;
      return this;
    }

    /**
     * Overwrites all twelve slot IDs with the SDK defaults, so call it before any custom ID
     * setter, or the custom IDs are lost.
     */
    public Builder setLayoutIdWithDefaultViewId(int layoutId) {
      this.layoutId = layoutId;
      applyDefaultViewIds();
      return this;
    }

    /**
     * A ViewGroup set here wins over layoutId in inflate. This variant leaves the slot IDs
     * unchanged, so they must be set separately or they stay 0.
     */
    public Builder setLayout(ViewGroup layout) {
      this.layout = layout;
      return this;
    }

    public Builder setLayoutWithDefaultViewId(ViewGroup layout) {
      this.layout = layout;
      applyDefaultViewIds();
      return this;
    }

    private void applyDefaultViewIds() {
      this.titleId = R.id.wesdk_native_title_text;
      this.subTitleId = R.id.wesdk_native_subtitle_text;
      this.bodyId = R.id.wesdk_native_body_text;
      this.advertiserId = R.id.wesdk_native_advertiser_text;
      this.callToActionId = R.id.wesdk_native_calltoaction_text;
      this.iconLayoutId = R.id.wesdk_native_icon_layout;
      this.mediaViewLayoutId = R.id.wesdk_native_mediaview_layout;
      this.adChoicesLayoutId = R.id.wesdk_native_adchoices_layout;
      this.ratingBarId = R.id.wesdk_native_ratingbar;
      this.ratingTextViewId = R.id.wesdk_native_rating_text;
      this.priceId = R.id.wesdk_native_price_text;
      this.storeId = R.id.wesdk_native_store_text;
    }

    public Builder setTitleId(int titleId) {
      this.titleId = titleId;
      return this;
    }

    public Builder setSubTitleId(int subTitleId) {
      this.subTitleId = subTitleId;
      return this;
    }

    public Builder setBodyId(int textId) {
      this.bodyId = textId;
      return this;
    }

    public Builder setAdvertiserId(int advertiserId) {
      this.advertiserId = advertiserId;
      return this;
    }

    public Builder setCallToActionId(int callToActionId) {
      this.callToActionId = callToActionId;
      return this;
    }

    public Builder setIconLayoutId(int iconLayoutId) {
      this.iconLayoutId = iconLayoutId;
      return this;
    }

    public Builder setIconScaleType(ImageView.ScaleType scaleType) {
      this.iconScaleType = scaleType;
      return this;
    }

    public Builder setMediaViewLayoutId(int mediaViewLayoutId) {
      this.mediaViewLayoutId = mediaViewLayoutId;
      return this;
    }

    public Builder setMediaImageScaleType(ImageView.ScaleType scaleType) {
      this.mediaImageScaleType = scaleType;
      return this;
    }

    public Builder setAdChoicesLayoutId(int adChoicesLayoutId) {
      this.adChoicesLayoutId = adChoicesLayoutId;
      return this;
    }

    public Builder setRatingBarId(int ratingBarId) {
      this.ratingBarId = ratingBarId;
      return this;
    }

    public Builder setRatingTextViewId(int ratingTextViewId) {
      this.ratingTextViewId = ratingTextViewId;
      return this;
    }

    public Builder setPriceId(int priceId) {
      this.priceId = priceId;
      return this;
    }

    public Builder setStoreId(int storeId) {
      this.storeId = storeId;
      return this;
    }

    /**
     * Hands this Builder itself to the new instance, so building twice from one Builder makes both
     * instances share one configuration.
     */
    public NativeAdLayout build() {
      return new NativeAdLayout(this);
    }
  }
}
