/*
 * Lets the user say what kind of phone the data comes from and stores that choice as a type code.
 * Once runWithPermissions grants request 101, it starts WirelessService, opens ShowQrActivity with
 * the code in the "old_device_type" extra and finishes itself. onPermForNewResult later repeats
 * the guide for whichever type was stored. A saved instant-upgrade flag skips the choice and opens
 * the Android guide straight away.
 */
package com.motorola.cn.migrate.newdevice

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.motorola.cn.migrate.newdevice.databinding.ActivityChooseOldBinding
import com.motorola.cn.migrate.newdevice.userguide.ShowQrActivity
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.PermissionMgrActivity
import com.motorola.cn.migrate.universal.SystemUtils
import com.motorola.cn.migrate.universal.UniversalApp

class ChooseOldDeviceActivity : PermissionMgrActivity() {
    private lateinit var binding: ActivityChooseOldBinding

    // 100 = Moto Android, 200 = other Android, 300 = iOS
    private var mOldDeviceType: Int = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChooseOldBinding.inflate(layoutInflater)
        setContentView(binding.root)

        showCtaDialog()

        binding.btnTypeMoto.setOnClickListener {
            mOldDeviceType = 100
            startAndroidGuide()
        }
        binding.btnTypeOther.setOnClickListener {
            mOldDeviceType = 200
            startAndroidGuide()
        }
        binding.btnTypeIos.let {
            // The iOS choice shows only when isSystemAPK is true; INVISIBLE hides it but still
            // keeps its space in the layout.
            it.visibility = if (SystemUtils.isSystemAPK(this)) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            it.setOnClickListener {
                mOldDeviceType = 300
                startIosGuide()
            }
        }

        if (CommonUtils.readSp("key_instant_upgrade", "") == "val_upgrade_new_phone") {
            // The flag is cleared before the guide starts, so the shortcut fires once per stored
            // value.
            CommonUtils.writeSp("key_instant_upgrade", "")
            startAndroidGuide()
        }
    }

    /**
     * Uses the stored mOldDeviceType to retry the guide that was tapped: 300 retries the iOS
     * guide, and 100 or 200 retry the Android guide.
     */
    override fun onPermForNewResult() {
        if (mOldDeviceType == 300) {
            startIosGuide()
        } else {
            startAndroidGuide()
        }
    }

    private fun startAndroidGuide() {
        // The block runs only once request 101 is granted. Finishing afterwards means Back from
        // ShowQrActivity will not return to this chooser.
        runWithPermissions(101) {
            UniversalApp.INSTANCE.initService(WirelessService::class.java)
            val intent = Intent(this, ShowQrActivity::class.java)
            intent.putExtra("old_device_type", mOldDeviceType)
            startActivity(intent)
            finish()
        }
    }

    private fun startIosGuide() {
        runWithPermissions(101) {
            UniversalApp.INSTANCE.initService(WirelessService::class.java)
            val intent = Intent(this, ShowQrActivity::class.java)
            // A literal 300 is sent here, which matches mOldDeviceType because the iOS click sets
            // 300 first.
            intent.putExtra("old_device_type", 300)
            startActivity(intent)
            finish()
        }
    }

    override fun getActivityTitle(): String = getString(R.string.choose_old_device_brand)
}
