// Stand-in for the maker's ad SDK (not rebuilt): a base of the app's screens, which override the
// SDK's callbacks from CMSMain.CMSMainInterface. Only the SDK fires them.
package com.cms;

public class CMSAppCompatActivity extends androidx.appcompat.app.AppCompatActivity implements CMSMain.CMSMainInterface {
}
