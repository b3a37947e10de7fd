// Stand-in for the platform SDK's (com.obratix.android) store of a tourist account.
package com.obratix.android.model;

import android.content.Context;

public class TouristUserStore {
    public TouristUserStore(Context context) {
    }

    // The stand-in signs in with a local account only, never as a tourist.
    public TouristUserParceable load() {
        return null;
    }
}
