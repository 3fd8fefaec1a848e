// Stand-in for the ad SDK's loading and consent manager (not rebuilt): it shows no loading
// screen, interstitial or consent form, and fires no callback by itself.
package com.vallaTor;

import android.app.Activity;

import com.cms.CMSMain;

public class LoadingManagerNEW {

    private static final LoadingManagerNEW INSTANCE = new LoadingManagerNEW();

    public static LoadingManagerNEW getInstance() {
        return INSTANCE;
    }

    public void cmsStarted(Activity activity, boolean showLoading, String actionID) {
    }

    public void startInterstitialAvaiableForActionID(Activity activity) {
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void showConsent(Activity activity, String privacyPolicyUrl) {
    }

    public void withdrawConcent(Activity activity, CMSMain.CMSMainInterface listener) {
    }
}
