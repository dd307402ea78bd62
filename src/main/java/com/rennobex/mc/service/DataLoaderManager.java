/*
 * Neither method starts the service. Each returns an Intent for DataLoaderService tagged with one
 * verb under EXTRA_VERB, and the caller must start it.
 */
package com.rennobex.mc.service;

import android.content.Context;
import android.content.Intent;

/**
 * Builds Intents for {@link DataLoaderService}.
 */
public class DataLoaderManager {

    public static Intent setNextLoadTimeIntent(Context context) {
        Intent intent = new Intent(context, DataLoaderService.class);
        intent.putExtra(DataLoaderService.EXTRA_VERB, DataLoaderService.SET_NEXT_LOADING);
        return intent;
    }

    public static Intent setLoadSomeDataIntent(Context context) {
        Intent intent = new Intent(context, DataLoaderService.class);
        intent.putExtra(DataLoaderService.EXTRA_VERB, DataLoaderService.GET_SOME_DATA);
        return intent;
    }
}
