// Stand-in for Google Mobile Ads' ad request: it only carries the settings the app gives it.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int GENDER_FEMALE = 2;

    private AdRequest() {
    }

    public static class Builder {

        public Builder setGender(int gender) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
