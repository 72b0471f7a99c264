// Stand-in for Google Mobile Ads' initialization listener: ads need Google's runtime and servers.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
