/*
 * A RecyclerView adapter base that lets a subclass list its own rows while two marker classes hold
 * places for native-ad and empty rows in the same list. getItemViewType turns each entry into a
 * type, onCreateViewHolder builds a bare frame for either marker and otherwise calls the
 * subclass's createViewHolder, and onBindViewHolder fills that frame only for ad rows and
 * otherwise calls bind. The subclass shares mData with this class, so a position always means the
 * same entry for both. Each ad bind fetches an ad from CMSMain, styles it from NativeAdSettings
 * and reports it used.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zendaren.R;

import java.util.ArrayList;

/**
 * Base of the app's lists: a NativeAdItem entry becomes a native-ad row and an EmptyItem an empty
 * row; every other entry is the subclass's own row.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so that they stay apart from the 0 that getItemViewType gives every other entry.
     */
    private static final int TYPE_NATIVE_AD = -1;
    private static final int TYPE_EMPTY = -2;

    protected Activity mActivity;
    /**
     * Held as passed in, not copied: getItemCount, getItemViewType and bind all index this list,
     * so marker entries count as rows.
     */
    protected ArrayList<Object> mData;
    /**
     * Read on every ad bind, so changes to its fields show on the next bind of an ad row.
     */
    private final NativeAdSettings settings;

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings settings, boolean bigNative) {
        this.mActivity = activity;
        this.mData = data;
        this.settings = settings;
    }

    /**
     * Called only for viewType 0, since getItemViewType gives 0 to every entry that is not a
     * marker.
     */
    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    /**
     * Gets the adapter position, which is also the entry's index in mData; it is never called for
     * marker rows.
     */
    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: [1, 2, 3, EmptyItem, 4] gives the types 0, 0, 0, -2, 0.
        Object item = mData.get(position);
        if (item instanceof NativeAdItem) return TYPE_NATIVE_AD;
        if (item instanceof EmptyItem) return TYPE_EMPTY;
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both markers get the same bare frame: width matching the list, height wrapping its
        // content, so an empty row with no child takes no height.
        if (viewType == TYPE_NATIVE_AD || viewType == TYPE_EMPTY) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the frame.
            return new RecyclerView.ViewHolder(row) { };
        }
        return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the type the holder was made for rather than reading mData again; an empty row gets
        // no binding at all.
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_NATIVE_AD) {
            bindNativeAd((FrameLayout) holder.itemView);
        } else if (viewType != TYPE_EMPTY) {
            bind(holder, position);
        }
    }

    /** Draws the ad the SDK serves, as MainActivity.refreshNativeAds does; with none the row is hidden. */
    private void bindNativeAd(FrameLayout row) {
        // A frame can be recycled from an earlier ad row, so its old ad is removed first, or the
        // ads would stack.
        row.removeAllViews();
        // An ad is asked for on every bind, so a row scrolled back into view is filled anew. No
        // ad, or one with no splashHorizontalLink, collapses the row.
        CMSAd ad = CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native));
        if (ad == null || ad.splashHorizontalLink() == null) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setVisibility(View.VISIBLE);
        // Inflated with no parent, so the layout's own root layout_ attributes are ignored.
        View nativeView = LayoutInflater.from(mActivity).inflate(R.layout.native_ad_item_small, null);
        ViewGroup adRoot;
        // The wrapper depends on the ad's network: NativeAdLayout for Facebook,
        // UnifiedNativeAdView for AdMob, a plain RelativeLayout for any other.
        if (ad instanceof CMSAdFacebook) {
            adRoot = new NativeAdLayout(mActivity);
        } else if (ad instanceof CMSAdAdmob) {
            adRoot = new UnifiedNativeAdView(mActivity);
        } else {
            adRoot = new RelativeLayout(mActivity);
        }
        adRoot.addView(nativeView);

        // Looked up through adRoot, which holds the inflated layout; each id must exist in
        // native_ad_item_small, or the calls below throw on null.
        RelativeLayout mediaContainer = adRoot.findViewById(R.id.mediaContainer);
        TextView title = adRoot.findViewById(R.id.nativeTitle);
        TextView callToAction = adRoot.findViewById(R.id.nativeCTA);
        RelativeLayout adLabelContainer = adRoot.findViewById(R.id.nativeAdLabelContainer);
        RelativeLayout mustIncludeContainer = adRoot.findViewById(R.id.nativeMustIncludeContainer);

        // Eight radii, an x and a y for each of the four corners, so every corner is rounded by 5
        // dp.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (settings.radius) {
            float radius = CMSHelperFunctions.convertDpToPixel(5f, mActivity);
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        }
        // The fill colour is always applied; a 3 dp border only when stroke is set.
        shape.setColor(settings.ctaBgdColor);
        if (settings.stroke) {
            shape.setStroke((int) CMSHelperFunctions.convertDpToPixel(3f, mActivity), settings.ctaStrokeColor);
        }
        callToAction.setBackground(shape);
        callToAction.setTextColor(settings.ctaTextColor);
        title.setTextColor(settings.titleColor);
        adRoot.setBackgroundColor(settings.bgdColor);

        // Only the title, the call to action and the media area take clicks; the label and
        // must-include containers do not.
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        clickableViews.add(mediaContainer);
        ad.prepareNativeAdView(mActivity, adRoot, null, mediaContainer, title, callToAction, adLabelContainer,
                mustIncludeContainer, clickableViews);
        // The wrapper joins the row only after the ad has filled its views, and only then is the
        // ad reported as used by its ID.
        row.addView(adRoot);
        CMSMain.nativeAdUsed(mActivity, ad.getAdID());
    }

    /** Colours and shape of the native-ad rows. */
    public static class NativeAdSettings {
        /**
         * Packed ARGB colours; left unset, each is 0, which Android draws as fully transparent.
         */
        public int bgdColor;
        public int ctaBgdColor;
        public int ctaStrokeColor;
        public int ctaTextColor;
        public int titleColor;
        /**
         * Both are off unless set; the setters only write these public fields.
         */
        public boolean radius;
        public boolean stroke;

        public void setRadius(boolean radius) {
            this.radius = radius;
        }

        public void setStroke(boolean stroke) {
            this.stroke = stroke;
        }
    }

    /** Marks the place of a native-ad row. */
    public static class NativeAdItem {
    }

    /** Marks an empty row, kept where an ad row was or will be. */
    public static class EmptyItem {
    }
}
