// Stand-in for Google Mobile Ads' initialization status: ads need Google's runtime and servers, so
// it holds nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
