// Stand-in for the launcher's icon library (AOSP iconloaderlib, no served artifact): the options
// an icon is drawn with. Called members only.
package com.android.launcher3.icons;

import android.os.UserHandle;

public class BaseIconFactory {
    public static class IconOptions {
        UserHandle user;

        public IconOptions setUser(UserHandle user) {
            this.user = user;
            return this;
        }
    }
}
