// Stand-in for the maker's ad SDK (not rebuilt): a placeholder native ad.
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CMSAd {

    private final String adID;

    public CMSAd(String adID) {
        this.adID = adID;
    }

    /** The ad's image link; the placeholder has none to show, but is a usable ad. */
    public String splashHorizontalLink() {
        return "";
    }

    public String getAdID() {
        return adID;
    }

    /** Fills the given views with the placeholder's title and call to action. */
    public void prepareNativeAdView(Activity activity, ViewGroup adView, View icon, RelativeLayout mediaContainer,
            TextView title, TextView callToAction, RelativeLayout adLabelContainer,
            RelativeLayout mustIncludeContainer, ArrayList<View> clickableViews) {
        title.setText("Sponsored");
        callToAction.setText("Open");
    }
}
