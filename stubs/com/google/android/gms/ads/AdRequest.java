// Stand-in for the Google Mobile Ads SDK, written for this project: members its callers use only.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest(Builder builder) {}

    public static class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
