/*
 * Bridges a native ad network adapter to the SDK's inner listener, with the subclass supplying
 * loadAd, destroy and getAds. The subclass reports its callbacks through the AdListener built in
 * the constructor, whose methods route into the private notify methods. Those methods update the
 * shared AdStatus and then forward each event, tagged with the line item's mediation id, to the
 * InnerAdListener. Load and destroy are posted to the main looper, and throwables from the
 * subclass are caught there.
 */
package com.we.sdk.core.internal.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomNative;
import com.we.sdk.core.internal.config.model.LineItem;
import com.we.sdk.core.internal.listener.InnerAdListener;

import java.util.List;

public abstract class BaseNativeAd extends AdAdapter {

    protected final String TAG = getClass().getSimpleName();

    private Context context;

    private LineItem lineItem;

    private AdListener listener;

    private InnerAdListener innerListener;

    private AdStatus status;

    private Handler handler;

    /**
     * Only stored and written to the constructor log in this class.
     */
    private int requestCount;

    public BaseNativeAd(Context context, ILineItem lineItem, int requestCount) {
        this.context = context;
        this.lineItem = (LineItem) lineItem;
        this.requestCount = requestCount;

        // The status is built once from the line item's values at construction; updateLineItem
        // later changes the line item but does not rebuild the status.
        status = new AdStatus(this.lineItem.getRequestTimeout(), this.lineItem.getCacheTimeout(),
                this.lineItem.getFreezeTime());
        handler = new Handler(Looper.getMainLooper());

        LogUtil.d(TAG, "adUnit is " + this.lineItem + ", request count is " + this.requestCount);

        // Subclasses report events through this listener, obtained from getListener. The notify
        // methods are private, so this is the only route by which a subclass can update the status
        // and reach the inner listener.
        this.listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                notifyAdLoadFailed(adError);
            }
        };
    }

    protected AdListener getListener() {
        return listener;
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {
        // Copies into the existing LineItem rather than replacing the field, so any other holder
        // of this object sees the new values. The argument must be a LineItem or the cast throws.
        if (!this.lineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            this.lineItem.copyFrom((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return lineItem;
    }

    @Override
    public void setAdListener(InnerAdListener listener) {
        innerListener = listener;
    }

    @Override
    public boolean innerLoadAd() {
        boolean result = false;
        // Returns true when the load was scheduled, not when it succeeded. The status is set to
        // loading before the post, so it already reflects the request when this returns, while
        // loadAd runs later on the main thread.
        if (canLoad()) {
            LogUtil.d(TAG, "loadAd");
            notifyAdLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A throwable from the network adapter fails the load.
                    try {
                        loadAd();
                    } catch (Exception | Error error) {
                        error.printStackTrace();
                        notifyAdLoadFailed(AdError.INTERNAL_ERROR().appendError(String.valueOf(error)));
                    }
                }
            });
            result = true;
        }
        return result;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    private boolean canLoad() {
        return getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        boolean result = false;
        // Defaults to true, so if the subclass check throws, readiness falls back to the status
        // alone.
        boolean isReady = true;
        try {
            isReady = isReady();
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
        // Both must hold: a loaded status with isReady returning false gives false.
        if (getStatus().isLoaded() && isReady) {
            result = true;
        }
        return result;
    }

    /**
     * Subclasses may override this to add a network-side readiness check; the base adds none.
     */
    protected boolean isReady() {
        return true;
    }

    @Override
    public AdStatus getStatus() {
        return status;
    }

    public int getNetworkId() {
        return lineItem.getNetwork().getNetworkId();
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // Posted to the main looper like loading, so it runs after any load runnable posted
        // earlier. Throwables are logged and dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    destroy();
                } catch (Exception | Error error) {
                    error.printStackTrace();
                }

            }
        });
    }

    protected abstract void loadAd();

    protected abstract void destroy();

    public abstract List<CustomNative> getAds();

    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().setLoading();
    }

    private void notifyAdLoaded() {
        // getAds may return null, which is logged as size 0.
        List<CustomNative> nativeList = getAds();
        if (nativeList != null) {
            LogUtil.d(TAG, "ad loaded, size is " + nativeList.size());
        } else {
            LogUtil.d(TAG, "ad loaded, size is 0");
        }
        // The status is updated before the inner listener hears of it, so a listener calling
        // innerIsReady sees the loaded state. With no inner listener set, the event is dropped but
        // the status still changes.
        getStatus().setLoaded();
        if (innerListener != null) {
            innerListener.onAdLoaded(lineItem.getMedId());
        }
    }

    private void notifyAdShown() {
        LogUtil.d(TAG, "ad shown");
        if (innerListener != null) {
            innerListener.onAdShown(lineItem.getMedId());
        }
    }

    private void notifyAdClicked() {
        LogUtil.d(TAG, "ad clicked");
        if (innerListener != null) {
            innerListener.onAdClicked(lineItem.getMedId());
        }
    }

    private void notifyAdClosed() {
        LogUtil.d(TAG, "ad closed");
        if (innerListener != null) {
            innerListener.onAdClosed(lineItem.getMedId());
        }
    }

    private void notifyAdLoadFailed(AdError adError) {
        // Attaches the network, ad unit id, name and params to the error, so the log line, the
        // stored status and the inner listener all get the same annotated error.
        adError.innerNetwork(lineItem.getNetwork()).innerAdUnitId(lineItem.getAdUnitId())
                .innerAdUnitName(lineItem.getAdName()).innerLineItemParams(lineItem.getParams());
        LogUtil.d(TAG, "ad failed, " + adError);
        getStatus().setFailed(adError);
        if (innerListener != null) {
            innerListener.onAdFailedToLoad(lineItem.getMedId(), adError);
        }
    }
}
