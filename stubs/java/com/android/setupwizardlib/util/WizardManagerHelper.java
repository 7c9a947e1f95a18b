// Stand-in for AOSP setupwizardlib's WizardManagerHelper (no artifact is served): builds the intent
// that hands control back to the setup wizard with a result code, carrying the wizard's extras.
package com.android.setupwizardlib.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

public class WizardManagerHelper {
    public static final String ACTION_NEXT = "com.android.wizard.NEXT";
    static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";
    private static final String[] WIZARD_EXTRAS = {"scriptUri", "actionId", "theme", "wizardBundle",
            "firstRun", "isSetupFlow", "deferredSetup", "preDeferredSetup"};

    public static Intent getNextIntent(Intent originalIntent, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            Bundle extras = originalIntent.getExtras();
            for (String key : originalIntent.getExtras().keySet()) {
                if (!Arrays.asList(WIZARD_EXTRAS).contains(key)) {
                    extras.remove(key);
                }
            }
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        return intent;
    }
}
