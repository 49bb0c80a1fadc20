/*
 * Loads a rewarded ad and presents it on request, using LoadState to decide what show does. If an
 * ad is stored, it is shown. If a load is in flight, the manager waits behind a progress dialog.
 * Otherwise it reports failure and opens a retry dialog. loadAd sets AD_LOADING. onAdLoaded shows
 * the ad at once when the user is waiting, and otherwise marks AD_LOADED. onAdFailedToLoad retries
 * up to three times before settling on AD_LOADING_FAILED. show records the activity, callback and
 * reload flag in fields that the asynchronous ad callbacks read later, so those callbacks report
 * to the most recent caller. Context, logger, activity and callback are weakly held and checked
 * before use.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import app.media.ErrorLogger;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import reward.RewardCallback;

public class RewardedAdManager {
    private final int maxRetries = 3;
    private final WeakReference contextRef;
    private final WeakReference loggerRef;
    private final String adUnitId;
    /**
     * Created once in the constructor and passed to every show call; it forwards each earned
     * reward to the current callback.
     */
    private final OnUserEarnedRewardListener rewardListener;
    private RewardedAd rewardedAd;
    /**
     * Starts at AD_INIT; moved by loadAd, its callbacks, show and the progress dialog's cancel
     * button.
     */
    private LoadState state;
    private WeakReference activityRef = null;
    /**
     * Set by each show call; when true, a dismissed or failed ad starts a new load, and a show
     * with no ad and no load in flight starts one as well.
     */
    private boolean reloadOnDismiss = false;
    private WeakReference callbackRef = null;
    /**
     * Never reset, so at most three reloads after failures happen over the manager's lifetime.
     */
    private int retryCount = 0;
    /**
     * Holds only the dialog most recently created; dismissProgressDialog acts on this one.
     */
    private ProgressDialog progressDialog = null;

    public RewardedAdManager(Context context, String adUnitId, ErrorLogger errorLogger) {
        this.contextRef = new WeakReference(context);
        this.loggerRef = new WeakReference(errorLogger);
        this.adUnitId = adUnitId;
        this.state = LoadState.AD_INIT;
        this.rewardListener = new OnUserEarnedRewardListener() {
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                    ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onRewardEarned();
                }

            }
        };
    }

    /**
     * Any exception from dismiss is logged instead of thrown, since this runs inside ad and dialog
     * callbacks.
     */
    private void dismissProgressDialog() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception exception) {
            if (this.loggerRef.get() != null) {
                ((ErrorLogger) this.loggerRef.get()).log(exception, "Exception in dismissProgressDialog method");
            }
        }
    }

    // Assumes a connection when the context is already gone
    private boolean isNetworkAvailable() {
        if (this.contextRef.get() != null) {
            // getActiveNetworkInfo returns null when there is no active network, which counts as
            // offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Context) this.contextRef.get()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } else {
            return true;
        }
    }

    /**
     * Opens the dialog only into a live activity; otherwise it just logs, while the state stays
     * AD_WAITING.
     */
    private void showProgressDialog() {
        if (this.activityRef != null && this.activityRef.get() != null && !((Activity) this.activityRef.get()).isFinishing() && !((Activity) this.activityRef.get()).isDestroyed()) {
            this.progressDialog = new ProgressDialog((Context) this.activityRef.get());
            // The message is the two string resources joined by a single space.
            this.progressDialog.setMessage(((Activity) this.activityRef.get()).getString(Strings.progressMessagePrefix) + " " + ((Activity) this.activityRef.get()).getString(Strings.progressMessageSuffix));
            // Back press can't close it; it closes only through the cancel button or when the load
            // or show resolves.
            this.progressDialog.setCancelable(false);
            // Cancelling moves the state out of AD_WAITING, so an ad that loads afterwards is kept
            // but not shown automatically.
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ((Activity) this.activityRef.get()).getString(Strings.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    RewardedAdManager.this.state = LoadState.AD_LOADING_FAILED;
                    RewardedAdManager.this.dismissProgressDialog();
                    if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                        ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onAdClosed();
                    }
                }
            });
            this.progressDialog.show();
        } else if (this.loggerRef.get() != null) {
            ((ErrorLogger) this.loggerRef.get()).log(new Exception("Activity is null"), "(activityWeakReference != null && activityWeakReference.get() != null && !activityWeakReference.get().isFinishing() && !activityWeakReference.get().isDestroyed()) one of these is true in showProgressDialog method");
        }

    }

    /**
     * The state is set before the context check, so it reads AD_LOADING even when no request is
     * made.
     */
    public void loadAd() {
        this.state = LoadState.AD_LOADING;
        if (this.contextRef.get() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load((Context) this.contextRef.get(), this.adUnitId, adRequest, new RewardedAdLoadCallback() {
                public void onAdLoaded(RewardedAd ad) {
                    // Stored before anything else, so show calls from here on use this ad
                    // directly.
                    RewardedAdManager.this.rewardedAd = ad;
                    RewardedAdManager.this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            // A rewarded ad is single-use, so clearing it sends the next show
                            // through the state checks instead.
                            RewardedAdManager.this.rewardedAd = null;
                            if (RewardedAdManager.this.reloadOnDismiss) {
                                RewardedAdManager.this.loadAd();
                            }

                            if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                                ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onAdClosed();
                            }

                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                                ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onAdFailed(adError.getMessage());
                            }

                            // The progress dialog is closed and the retry dialog opened only while
                            // the state is still AD_WAITING.
                            if (RewardedAdManager.this.state == LoadState.AD_WAITING) {
                                RewardedAdManager.this.dismissProgressDialog();
                                if (RewardedAdManager.this.activityRef != null && RewardedAdManager.this.activityRef.get() != null) {
                                    RewardedAdManager.this.showRetryDialog((Activity) RewardedAdManager.this.activityRef.get());
                                }
                            }

                            // Like a dismissed ad, an ad that failed to show is not shown again.
                            RewardedAdManager.this.rewardedAd = null;
                            if (RewardedAdManager.this.reloadOnDismiss) {
                                RewardedAdManager.this.loadAd();
                            }
                        }

                        public void onAdShowedFullScreenContent() {
                            if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                                ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onAdShown();
                            }

                        }
                    });
                    // The user is waiting behind the progress dialog, so show the ad right away
                    if (RewardedAdManager.this.state == LoadState.AD_WAITING) {
                        // The ad is shown only into a live activity; otherwise it stays stored for
                        // the next show call, and the progress dialog is closed either way.
                        if (RewardedAdManager.this.activityRef != null && RewardedAdManager.this.activityRef.get() != null && !((Activity) RewardedAdManager.this.activityRef.get()).isFinishing() && !((Activity) RewardedAdManager.this.activityRef.get()).isDestroyed()) {
                            RewardedAdManager.this.rewardedAd.show((Activity) RewardedAdManager.this.activityRef.get(), RewardedAdManager.this.rewardListener);
                        }

                        RewardedAdManager.this.dismissProgressDialog();
                    }

                    // Written after the waiting check above, so that check still sees AD_WAITING;
                    // the state reads AD_LOADED even right after the ad was shown.
                    RewardedAdManager.this.state = LoadState.AD_LOADED;
                }

                public void onAdFailedToLoad(LoadAdError error) {
                    RewardedAdManager.this.rewardedAd = null;
                    if (RewardedAdManager.this.retryCount < RewardedAdManager.this.maxRetries) {
                        // Read before loadAd, which overwrites the state with AD_LOADING.
                        boolean waiting = RewardedAdManager.this.state == LoadState.AD_WAITING;
                        // Counted before the reload, whose failure may be reported at once.
                        ++RewardedAdManager.this.retryCount;
                        RewardedAdManager.this.loadAd();
                        // The retry is in flight: a user waiting behind the progress dialog gets
                        // its ad, or the failure once no retry is left.
                        if (waiting && RewardedAdManager.this.state == LoadState.AD_LOADING) {
                            RewardedAdManager.this.state = LoadState.AD_WAITING;
                        }
                        return;
                    }

                    // Example: with AD_WAITING and retryCount 2, the failure raises the count to 3
                    // and reloads with AD_WAITING restored. If that load fails too, 3 is not below
                    // 3, so control arrives here: the progress dialog closes, onAdFailed fires and
                    // the retry dialog opens.
                    if (RewardedAdManager.this.state == LoadState.AD_WAITING) {
                        RewardedAdManager.this.dismissProgressDialog();
                        if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                            ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onAdFailed(error.getMessage());
                        }

                        if (RewardedAdManager.this.activityRef != null && RewardedAdManager.this.activityRef.get() != null) {
                            RewardedAdManager.this.showRetryDialog((Activity) RewardedAdManager.this.activityRef.get());
                        }
                    }

                    // Also reached when nobody was waiting; a later show then reports failure and,
                    // with reloadOnDismiss, starts a fresh load.
                    RewardedAdManager.this.state = LoadState.AD_LOADING_FAILED;
                }
            });
        } else if (this.loggerRef.get() != null) {
            ((ErrorLogger) this.loggerRef.get()).log(new Exception("Context is null"), "contextWeakReference.get() is null in loadRewardedAd method");
        }

    }

    /**
     * The message reflects connectivity at the moment the dialog opens. Closing it sends
     * onAdClosed, the same end signal a dismissed ad sends.
     */
    public void showRetryDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // Has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(Layouts.adError);
        TextView textView = dialog.findViewById(Ids.messageText);
        if (this.isNetworkAvailable()) {
            textView.setText(activity.getString(Strings.adUnavailableMessage));
        } else {
            textView.setText(activity.getString(Strings.noConnectionMessage));
        }

        Button button = dialog.findViewById(Ids.closeButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (RewardedAdManager.this.callbackRef != null && RewardedAdManager.this.callbackRef.get() != null) {
                    ((RewardCallback) RewardedAdManager.this.callbackRef.get()).onAdClosed();
                }
            }
        });
        dialog.show();
    }

    /**
     * A stored ad takes precedence and is shown whatever the state. Only AD_LOADING leads to
     * waiting. AD_INIT, AD_LOADED without an ad, AD_LOADING_FAILED and even an earlier AD_WAITING
     * all count as failure.
     */
    public void show(Activity activity, boolean reloadOnDismiss, RewardCallback rewardCallback) {
        try {
            // Stored even when the ad is shown at once, because the full-screen callbacks read
            // these fields later.
            this.activityRef = new WeakReference(activity);
            this.callbackRef = new WeakReference<RewardCallback>(rewardCallback);
            this.reloadOnDismiss = reloadOnDismiss;
            if (this.rewardedAd != null) {
                this.rewardedAd.show(activity, this.rewardListener);
            } else if (this.state == LoadState.AD_LOADING) {
                this.state = LoadState.AD_WAITING;
                this.showProgressDialog();
            } else {
                // The new load sets AD_LOADING first, so a following show call waits for it
                // instead of failing again.
                if (reloadOnDismiss) {
                    this.loadAd();
                }

                if (this.callbackRef != null && this.callbackRef.get() != null) {
                    ((RewardCallback) this.callbackRef.get()).onAdFailed("Ad loading failed.");
                }

                if (this.activityRef != null && this.activityRef.get() != null) {
                    this.showRetryDialog((Activity) this.activityRef.get());
                }
            }
        } catch (Exception exception) {
            // Any exception from showing the ad or building the dialogs ends here and is only
            // logged.
            if (this.loggerRef.get() != null) {
                ((ErrorLogger) this.loggerRef.get()).log(exception, "Exception");
            }
        }

    }

    /**
     * AD_WAITING is the one state the load and show callbacks test, to decide whether to show the
     * ad, close the progress dialog or open the retry dialog.
     */
    public enum LoadState {
        AD_INIT,
        AD_LOADING,
        // show() was called while the ad was still loading
        AD_WAITING,
        AD_LOADED,
        AD_LOADING_FAILED;
    }
}
