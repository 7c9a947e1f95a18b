/*
 * Builds the ordered list of display-size levels for the default display and maps between level
 * indexes and densities. It follows the same step rules the platform Settings screen uses. Both
 * public lookups rebuild that list and re-read the live density first. From Tiramisu on, the build
 * uses Settings' own scale fractions; before that, it uses the fixed companion constants. The save
 * methods park a chosen density and font scale in private preferences, and applySystemSettings
 * later pushes them to the system and clears each key it applies.
 */
package com.motorola.cn.migrate.universal

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.RemoteException
import android.os.UserHandle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.MathUtils
import android.view.Display
import android.view.WindowManagerGlobal
import kotlin.math.min

class DisplayDensityUtils {
    /**
     * Densities in ascending order, and a level is an index into this list: smaller sizes come
     * before the initial density and larger ones after it.
     */
    private val mDensityValues: MutableList<Int> = ArrayList()
    /**
     * Live density of the default display, or -1 when the last build could not read it.
     */
    private var mCurrentDensity = -1

    private fun initDisplayDensity(context: Context) {
        if (BuildCompatUtils.isAtLeastTiramisu()) {
            initDisplayDensityForT(context)
        } else {
            initDisplayDensityForS(context)
        }
    }

    /**
     * Reads the minimum scale, maximum scale and interval from the Settings app's own fraction
     * resources, so the list follows that device's Settings configuration.
     */
    private fun initDisplayDensityForT(context: Context) {
        mDensityValues.clear()
        mCurrentDensity = -1
        // The initial density is the panel's default before any forced override, and every level
        // is a multiple of it.
        val defaultDensity = getDefaultDisplayDensity(Display.DEFAULT_DISPLAY)
        if (defaultDensity <= 0) {
            DMLog.e(TAG, "initDisplayDensity can not get default density")
            return
        }
        // Without Settings' resources the list stays empty, and both lookups then take their
        // fallback results.
        val settingsRes = getSettingsResource(context) ?: return
        val metrics = DisplayMetrics()
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        if (display == null) {
            return
        }
        display.getRealMetrics(metrics)
        mCurrentDensity = metrics.densityDpi
        // This is the density at which the shorter side would span MIN_DIMENSION_DP dp; for
        // example, a 1080 px short side gives 1080 * 160 / 320 = 540.
        val maxDensity = min(metrics.widthPixels, metrics.heightPixels) * DisplayMetrics.DENSITY_DEFAULT / MIN_DIMENSION_DP
        // A fraction that Settings does not define comes back as -1.
        val maxScale = getSettingsFraction(settingsRes, "display_density_max_scale")
        val constrainedScale = min(maxScale, maxDensity / defaultDensity.toFloat())
        val minScale = getSettingsFraction(settingsRes, "display_density_min_scale")
        val scaleInterval = getSettingsFraction(settingsRes, "display_density_min_scale_interval")
        // Counts of larger and smaller steps are truncated and clamped to the number of larger and
        // smaller summaries, so at most 3 larger steps and 1 smaller step.
        var steps = MathUtils.constrain((constrainedScale - 1) / scaleInterval, 0f, SUMMARIES_LARGER.size.toFloat()).toInt()
        var decrStops = MathUtils.constrain((1 - minScale) / scaleInterval, 0f, SUMMARIES_SMALLER.size.toFloat()).toInt()
        // When this framework flag is true, every step is unlocked regardless of screen size.
        if (Resources.getSystem().getBoolean(Resources.getSystem().getIdentifier("config_forceActivateAllDensity", "bool", "android"))) {
            steps = SUMMARIES_LARGER.size
            decrStops = SUMMARIES_SMALLER.size
        }
        if (decrStops > 0) {
            val decr = (1 - minScale) / decrStops
            // Smaller densities are added from the smallest upward so the list stays ascending.
            for (i in decrStops - 1 downTo 0) {
                val density = defaultDensity * (1 - decr * (i + 1))
                // Clearing bit 0 rounds each density down to an even value; for example, 493
                // becomes 492.
                mDensityValues.add(density.toInt() and 1.inv())
            }
        }
        // The initial density lands at index decrStops, between the smaller and larger steps.
        mDensityValues.add(defaultDensity)
        if (steps > 0) {
            val incr = (constrainedScale - 1) / steps
            for (i in 0 until steps) {
                val density = defaultDensity * (1 + (i + 1) * incr)
                mDensityValues.add(density.toInt() and 1.inv())
            }
        }
        DMLog.d(TAG, "initDisplayDensity mDensityValues: $mDensityValues")
    }

    /**
     * The pre-Tiramisu variant builds the same shape from the companion constants, then trims the
     * list to the number of display-size icons Settings declares.
     */
    private fun initDisplayDensityForS(context: Context) {
        mDensityValues.clear()
        mCurrentDensity = -1
        val defaultDensity = getDefaultDisplayDensity(Display.DEFAULT_DISPLAY)
        if (defaultDensity <= 0) {
            DMLog.e(TAG, "initDisplayDensity can not get default density")
            return
        }
        val settingsRes = getSettingsResource(context) ?: return
        val metrics = DisplayMetrics()
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        if (display == null) {
            return
        }
        display.getRealMetrics(metrics)
        mCurrentDensity = metrics.densityDpi
        val maxWidthDp = min(metrics.widthPixels, metrics.heightPixels) * 160 / MIN_DIMENSION_DP
        // Despite its name, maxWidthDp holds a density, so this ratio is the largest allowed
        // scale, capped at MAX_SCALE.
        val maxDensity = min(MAX_SCALE, maxWidthDp.toFloat() / defaultDensity)
        // Worked example: a 400 dpi default and a 1080 px short side give 540/400 = 1.35. That
        // makes steps = 3 (0.35/0.09 is about 3.9, clamped) and decrStops = 1, giving roughly
        // [340, 400, 446, 492, 540].
        var steps = MathUtils.constrain((maxDensity - 1) / MIN_SCALE_INTERVAL, 0f, SUMMARIES_LARGER.size.toFloat()).toInt()
        var decrStops = MathUtils.constrain((1 - MIN_SCALE) / MIN_SCALE_INTERVAL, 0f, SUMMARIES_SMALLER.size.toFloat()).toInt()
        if (Resources.getSystem().getBoolean(Resources.getSystem().getIdentifier("config_forceActivateAllDensity", "bool", "android"))) {
            steps = SUMMARIES_LARGER.size
            decrStops = SUMMARIES_SMALLER.size
        }
        if (decrStops > 0) {
            val decr = (1 - MIN_SCALE) / decrStops
            for (i in decrStops - 1 downTo 0) {
                val density = defaultDensity * (1 - decr * (i + 1))
                mDensityValues.add(density.toInt() and 1.inv())
            }
        }
        mDensityValues.add(defaultDensity)
        if (steps > 0) {
            val incr = (maxDensity - 1) / steps
            for (i in 0 until steps) {
                val density = defaultDensity * (1 + (i + 1) * incr)
                mDensityValues.add(density.toInt() and 1.inv())
            }
        }
        try {
            val icons = settingsRes.obtainTypedArray(settingsRes.getIdentifier("entries_display_size_icon", "array", SETTINGS_PACKAGE_NAME))
            // Trimming from the end drops the largest sizes first, so the indexes of the smaller
            // levels are unchanged; if the array lookup throws, the list stays untrimmed.
            while (mDensityValues.size > icons.length()) {
                // Keep no more density levels than Settings offers icons for.
                if (Build.VERSION.SDK_INT >= 35) {
                    // removeLast binds to a List method that exists only from API 35, so older
                    // releases remove by index instead.
                    mDensityValues.removeLast()
                } else {
                    mDensityValues.removeAt(mDensityValues.size - 1)
                }
            }
            icons.recycle()
        } catch (e: Exception) {
            DMLog.e(TAG, "removeLast err: ${e.message}")
        }
        DMLog.d(TAG, "initDisplayDensityForS mDensityValues: $mDensityValues")
    }

    /**
     * Only an exact match counts: a density that is not in the list yields DEFAULT_DENSITY_LEVEL
     * rather than the nearest level.
     */
    fun getCurrentDisplayDensityLevel(context: Context): Int {
        initDisplayDensity(context)
        return if (mDensityValues.isEmpty() || mCurrentDensity <= 0 || !mDensityValues.contains(mCurrentDensity)) {
            DEFAULT_DENSITY_LEVEL
        } else {
            mDensityValues.indexOf(mCurrentDensity)
        }
    }

    /**
     * Returns 0, meaning no density, when no list could be built or the level is negative.
     */
    fun getDisplayDensityByLevel(context: Context, level: Int): Int {
        initDisplayDensity(context)
        var densityLevel = level
        if (mDensityValues.isEmpty() || densityLevel < 0) {
            return 0
        }
        // Clamp to the highest available level.
        if (densityLevel > mDensityValues.size - 1) {
            densityLevel = mDensityValues.size - 1
        }
        return mDensityValues.get(densityLevel)
    }

    /**
     * commit writes synchronously, so the value is stored before this returns and is ready for
     * applySystemSettings.
     */
    fun saveDisplayDensity(context: Context, value: Int) {
        val settings = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putInt(KEY_DISPLAY_DENSITY, value)
        editor.commit()
    }

    fun saveFontScale(context: Context, value: Float) {
        val settings = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putFloat(KEY_FONT_SCALE, value)
        editor.commit()
    }

    /**
     * Forces the density for the current user through the window manager service; any failure is
     * only logged.
     */
    private fun setDisplayDensity(density: Int) {
        try {
            WindowManagerGlobal.getWindowManagerService().setForcedDisplayDensityForUser(Display.DEFAULT_DISPLAY, density, UserHandle.myUserId())
        } catch (e: Exception) {
            DMLog.e(TAG, "setDisplayDensity error: ${e.message}")
        }
    }

    fun applySystemSettings(context: Context) {
        val settings = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // Each key is removed after its value is handed over, even if setDisplayDensity failed, so
        // a value is applied at most once; a stored value of 0 or less is neither applied nor
        // removed.
        if (settings.contains(KEY_DISPLAY_DENSITY)) {
            val density = settings.getInt(KEY_DISPLAY_DENSITY, 0)
            if (density > 0) {
                DMLog.d(TAG, "applySystemSettings set display density to: $density")
                setDisplayDensity(density)
                settings.edit().remove(KEY_DISPLAY_DENSITY).commit()
            }
        }
        if (settings.contains(KEY_FONT_SCALE)) {
            val fontScale = settings.getFloat(KEY_FONT_SCALE, 0f)
            if (fontScale > 0) {
                DMLog.d(TAG, "applySystemSettings set font scale to: $fontScale")
                Settings.System.putFloat(context.contentResolver, Settings.System.FONT_SCALE, fontScale)
                settings.edit().remove(KEY_FONT_SCALE).commit()
            }
        }
    }

    companion object {
        private const val TAG = "DisplayDensityUtils"
        private const val SETTINGS_PACKAGE_NAME = "com.android.settings"

        /**
         * This is the shortest side, in dp, that the largest density must still leave on screen.
         */
        private const val MIN_DIMENSION_DP = 320

        private const val MIN_SCALE = 0.85f

        private const val MAX_SCALE = 1.5f

        private const val MIN_SCALE_INTERVAL = .09f

        /**
         * This level is returned when the live density matches no entry in the list.
         */
        private const val DEFAULT_DENSITY_LEVEL = 2

        /**
         * This preferences file is shared by the save methods and applySystemSettings.
         */
        private const val SP_NAME = "apply_data_at_end"

        private const val KEY_DISPLAY_DENSITY = "display_density"

        private const val KEY_FONT_SCALE = "font_scale"

        /**
         * Only the sizes of these arrays are used, as caps on the number of smaller and larger
         * steps.
         */
        private val SUMMARIES_SMALLER = arrayOf("R.string.screen_zoom_summary_small")

        private val SUMMARIES_LARGER = arrayOf(
            "R.string.screen_zoom_summary_large", "R.string.screen_zoom_summary_very_large", "R.string.screen_zoom_summary_extremely_large"
        )

        /**
         * Returns -1 when the window manager call fails, which makes both builders stop with an
         * empty list.
         */
        private fun getDefaultDisplayDensity(displayId: Int): Int {
            return try {
                WindowManagerGlobal.getWindowManagerService().getInitialDisplayDensity(displayId)
            } catch (e: RemoteException) {
                -1
            }
        }

        /**
         * Loads the Settings app's resources through a package context, or returns null if that
         * package is not installed.
         */
        private fun getSettingsResource(context: Context): Resources? {
            return try {
                context.createPackageContext(SETTINGS_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY).resources
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        private fun getSettingsFraction(res: Resources?, resName: String): Float {
            if (res == null) {
                return -1f
            }
            // The name is fully qualified, so the type and package arguments are null; getFraction
            // with base 1 returns the raw fraction, so 85% yields 0.85.
            val id = res.getIdentifier("$SETTINGS_PACKAGE_NAME:fraction/$resName", null, null)
            return if (id > 0) {
                return res.getFraction(id, 1, 1)
            } else {
                -1f
            }
        }
    }
}
