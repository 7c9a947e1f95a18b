// Stands in for the system blocked-numbers provider (authority com.android.blockednumber): the
// blocked table in an in-memory SQLite database, and the call that asks whether the current user
// may block numbers (only the system user may, as on a phone).
package com.motorola.cn.stubs;

import android.os.Bundle;
import android.os.UserManager;

public class BlockedNumberProviderStandIn extends TableProviderStandIn {
    public BlockedNumberProviderStandIn() {
        super("blocked", "/blocked", "CREATE TABLE blocked (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " original_number TEXT NOT NULL UNIQUE, e164_number TEXT)");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"can_current_user_block_numbers".equals(method)) return super.call(method, arg, extras);
        Bundle result = new Bundle();
        result.putBoolean("can_block", getContext().getSystemService(UserManager.class).isSystemUser());
        return result;
    }
}
