// Stand-in for the maker's ad SDK (not rebuilt): serves a placeholder banner and native ad when
// asked, and fires no callback by itself.
package com.cms;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cms.models.ads.CMSAd;

public class CMSMain {

    /** The callbacks through which the SDK reports to an activity; each does nothing unless overridden. */
    public interface CMSMainInterface {
        default void bannerAvaiableForActionID(String actionID) {
        }

        default void bannerUnavaibleForActionID(String actionID) {
        }

        default void optionsReady() {
        }

        default void startInterstitialAvaiableForActionID(String actionID) {
        }

        default void startInterstitialUnavaiableForActionID(String actionID) {
        }

        default void cmsStarted() {
        }

        default void nativeAvaiableForActionID(String actionID) {
        }

        default void nativeUnavaiableForActionID(String actionID) {
        }

        default void nativeDidClick(String adID) {
        }

        default void onNeedConsent() {
        }
    }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
    }

    /** A placeholder banner: a grey strip reading "Ad". */
    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        FrameLayout banner = new FrameLayout(activity);
        banner.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        banner.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return banner;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return new CMSAd(actionID);
    }

    public static void nativeAdUsed(Activity activity, String adID) {
    }

    public static boolean shouldShowWithdraw() {
        return true;
    }

    public static boolean shouldRemoveNativeAd() {
        return true;
    }
}
