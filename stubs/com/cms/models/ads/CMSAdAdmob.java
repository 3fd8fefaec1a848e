// Stand-in for the maker's ad SDK (not rebuilt): a placeholder native ad of one ad network.
package com.cms.models.ads;

public class CMSAdAdmob extends CMSAd {

    public CMSAdAdmob(String adID) {
        super(adID);
    }
}
