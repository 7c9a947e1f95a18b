/*
 * Adapter for a PreferenceGroup that adds no behaviour of its own: the constructor only passes the
 * group to PreferenceGroupAdapter.
 */
package com.motorola.myui.preference;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;

public class MotoPreferenceGroupAdapter extends PreferenceGroupAdapter {

    public MotoPreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }
}
