// Stand-in for the Google Mobile Ads SDK, written for this project: members its callers use only.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
