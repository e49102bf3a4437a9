// Stand-in for Google Mobile Ads' AdMob adapter (an ad service, not rebuilt here): only its class
// is used, as the key of an ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
