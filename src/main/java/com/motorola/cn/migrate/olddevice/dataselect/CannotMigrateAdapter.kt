/*
 * Feeds a RecyclerView with the apps that cannot be migrated, showing each one's icon, label and
 * clone marker. onCreateViewHolder records whether this app is a system APK and fetches the
 * LauncherApps service, and bind reads both. bind looks up the installed app, picks an icon
 * source, scales it to 128 by 128 and chooses a label. If the package cannot be resolved, a
 * placeholder icon and the raw package name are shown instead.
 */
package com.motorola.cn.migrate.olddevice.dataselect

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.motorola.cn.migrate.olddevice.R
import com.motorola.cn.migrate.olddevice.databinding.CannotMigrateLayoutBinding
import com.motorola.cn.migrate.olddevice.router.IconLibProvider
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.models.ApkSelectDetails

class CannotMigrateAdapter(
  private val cannotMigrate: List<ApkSelectDetails>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * This is re-set on every view holder creation. A holder always exists before bind runs, so bind
   * never sees the initial value.
   */
  private var moverIsSysApp = false
  private var launcher: LauncherApps? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    moverIsSysApp = SystemUtils.isSystemAPK(parent.context)
    launcher = parent.context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    val binding = CannotMigrateLayoutBinding.inflate(LayoutInflater.from(parent.context),
      parent, false)

    return CannotMigrateVH(binding)
  }

  override fun getItemCount(): Int {
    return cannotMigrate.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val cannotMigrateVH = holder as CannotMigrateVH

    cannotMigrateVH.bind(cannotMigrate[position])
  }

  inner class CannotMigrateVH(private val binding: CannotMigrateLayoutBinding): RecyclerView.ViewHolder(binding.root) {
    private val ctx = itemView.context

    fun bind(apkInfo: ApkSelectDetails) {
      val packageManager = ctx.packageManager
      val iconLibProvider = ARouter.getInstance().build("/appRouter/IconLibProvider").navigation() as IconLibProvider

      // Any lookup failure, such as a package that is not installed, is logged and yields null.
      // That null then selects the placeholder icon and the package-name label below.
      val currentApp: ApplicationInfo? = try {
        packageManager.getApplicationInfo(apkInfo.pkgName, PackageManager.GET_META_DATA)
      } catch (e: Exception) {
        DMLog.e(TAG, "Query app info error: ${e.message}")
        null
      }

      var sourceIcon: Drawable? = null
      // As a system app, it prefers the themed icon of the first launcher activity for the current
      // user, and falls back to the app's own icon when there is none.
      if (moverIsSysApp) {
        val launchActivities = launcher?.getActivityList(apkInfo.pkgName, Process.myUserHandle())
        if (!launchActivities.isNullOrEmpty()) {
          sourceIcon = iconLibProvider.getMotoThemeIcon(ctx, launchActivities[0])
        } else {
          if (currentApp != null) {
            sourceIcon = currentApp.loadIcon(ctx.packageManager)
          }
        }
      } else {
        if (currentApp != null) {
          sourceIcon = currentApp.loadIcon(ctx.packageManager)
        }
      }

      // A null app always ends with the placeholder, even when a themed icon was found above.
      if (currentApp == null) {
        sourceIcon = AppCompatResources.getDrawable(
          ctx,
          R.drawable.ic_apk_ph
        )
      }

      val scaledIcon = iconLibProvider.scaleDrawable(
        ctx.resources, sourceIcon,
        128, 128
      )

      val actualLabel =  if (currentApp == null) {
        apkInfo.pkgName
      } else {
        packageManager.getApplicationLabel(currentApp).toString()
      }

      // INVISIBLE hides the clone marker but keeps its layout space.
      binding.iconCloneApp.visibility = if (apkInfo.isClone) View.VISIBLE else View.INVISIBLE
      binding.iconCannotMigrate.setImageDrawable(scaledIcon)
      binding.nameCannotMigrate.text = actualLabel
    }
  }

  companion object {
    const val TAG = "CannotMigrateAdapter"
  }
}
