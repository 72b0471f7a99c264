// Stand-in for Google Mobile Ads' error: ads need Google's runtime and servers; the callers only
// pass it along.
package com.google.android.gms.ads;

public class AdError {
}
