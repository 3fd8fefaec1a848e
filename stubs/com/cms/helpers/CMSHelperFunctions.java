// Stand-in for the maker's ad SDK (not rebuilt): its unit helper.
package com.cms.helpers;

import android.content.Context;

public class CMSHelperFunctions {

    /** dp to pixels at the display's density (160 dpi being one pixel a dp). */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
