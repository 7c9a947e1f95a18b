/*
 * Decides whether a UserHandle is a clone-app profile or a managed work profile by calling hidden
 * platform methods through reflection, and remembers each answer per handle in static maps.
 * isCloneAppUserProfile asks the platform first, then falls back to isWorkProfileUserHandler and a
 * comparison with the current process user; both lookups get the numeric id through getUserId.
 * Both query methods are synchronized on the class, which guards the shared maps.
 */
package com.android.launcher3.icons.cache;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.ArrayMap;
import android.util.Log;

import com.android.launcher3.util.ReflectUtils;

public class CloneUtils {

    private static final String TAG = "CloneUtils";
    /**
     * Remembered clone verdicts per handle, both true and false; only isCloneAppUserProfile writes
     * it, under the class lock.
     */
    private static final ArrayMap<UserHandle, Boolean> sCloneUserSparseArray = new ArrayMap<UserHandle, Boolean>();

    public static final ArrayMap<UserHandle, Boolean> sWorkUserSparseArray = new ArrayMap<UserHandle, Boolean>();
    public synchronized static boolean isCloneAppUserProfile(UserHandle user, Context context){
        if(sCloneUserSparseArray.indexOfKey(user) >= 0){
            return sCloneUserSparseArray.get(user);
        }
        Object result = ReflectUtils.invokeMethod("android.os.UserHandle", "isAppCloneUser", new Class[]{int.class}, new Object[]{getUserId(user)});
        // A false platform answer is not cached here; it falls through to the profile fallback
        // below, so the stored value comes from that check.
        if(result instanceof Boolean && (boolean) result){
            sCloneUserSparseArray.put(user, (Boolean) result);
            return (boolean)result;
        }
        // any other user that is neither the work profile nor the current user is treated as a clone user
        if(context != null && (!isWorkProfileUserHandler(context.getSystemService(UserManager.class), user) && !Process.myUserHandle().equals(user))){
            sCloneUserSparseArray.put(user, new Boolean(true));
            return true;
        }
        sCloneUserSparseArray.put(user, new Boolean(false));
        return false;
    }


    public static int getUserId(UserHandle userHandle){
        if(userHandle == null){
            // A null handle means the calling process's own user.
            userHandle = Process.myUserHandle();
        }
        return (Integer) ReflectUtils.invokeMethod(userHandle, "getIdentifier", (Class[]) null,  (Object[]) null);
    }


    public synchronized static boolean isWorkProfileUserHandler(UserManager userManager, UserHandle userHandle){
        if(sWorkUserSparseArray.indexOfKey(userHandle) >= 0){
            return sWorkUserSparseArray.get(userHandle);
        }

        boolean isWorkUser = false;
        Object result;
        try {
            // check is work profile user handler
            Class<?>[] isManagedProfParams = {int.class};
            result = ReflectUtils.invokeMethod(userManager, "isManagedProfile", isManagedProfParams, new Object[]{getUserId(userHandle)});
            // A non-Boolean result is not cached, so the method reports false now and retries the
            // reflective call on the next lookup.
            if(result instanceof Boolean){
                sWorkUserSparseArray.put(userHandle, (Boolean) result);
                isWorkUser = (boolean) result;
            }
        } catch (Exception e) {
            Log.e(TAG, "Running isWorkProfileUserHandler error", e);
        }
        return isWorkUser;
    }

}
