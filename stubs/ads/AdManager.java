/*
 * Stand-in for the ad service, which is not rebuilt here: it reaches no network and shows no ad.
 * A native ad slot only takes the style's background; an interstitial request and show are logged
 * under the tag "AdManager".
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ads.nativetemplates.TemplateView;

import template.TemplateStyle;

public class AdManager {
    private static final String TAG = "AdManager";

    public AdManager(Activity activity) {
    }

    public static void loadNativeAd(Context context, TemplateStyle style, TemplateView templateView) {
        templateView.setBackground(style.background);
    }

    public void loadInterstitial() {
        Log.i(TAG, "interstitial requested");
    }

    public void showInterstitial(Activity activity) {
        Log.i(TAG, "interstitial shown");
    }
}
