/*
 * Gives every caller the same private SharedPreferences file, named by SHARED_PREF_ROOT from
 * ConstantsDefination, so all reads and writes share one store.
 */
package com.renvanex.nrtm.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanex.nrtm.constants.ConstantsDefination;

/**
 * The app's one SharedPreferences file, SHARED_PREF_ROOT.
 */
public class SharedPreferencesManager implements ConstantsDefination {

    public static SharedPreferences with(Context context) {
        return context.getSharedPreferences(SHARED_PREF_ROOT, Context.MODE_PRIVATE);
    }
}
