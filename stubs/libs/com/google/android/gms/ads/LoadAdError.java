// Stand-in for Google Mobile Ads' load error: ads need Google's runtime and servers, so every load
// ends in one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
