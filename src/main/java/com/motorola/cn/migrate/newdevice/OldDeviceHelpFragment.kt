/*
 * Shows help content for the old device. It asks the activity-scoped UserGuideViewModel whether
 * this is a Moto device, picks one of two layouts from the answer, and returns that layout's root
 * as the fragment view.
 */
package com.motorola.cn.migrate.newdevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import com.motorola.cn.migrate.universal.databinding.FragmentOldDeviceHelpMotoBinding
import com.motorola.cn.migrate.universal.databinding.FragmentOldDeviceHelpOtherBinding

class OldDeviceHelpFragment : Fragment() {

    private val viewModel: UserGuideViewModel by activityViewModels()

    /**
     * Lazy, so the device check and inflation run once, on first access from onCreateView, and
     * later calls reuse that same root.
     */
    private val binding: ViewBinding by lazy {
        if (viewModel.isMotoDevice()) {
            FragmentOldDeviceHelpMotoBinding.inflate(layoutInflater)
        } else {
            FragmentOldDeviceHelpOtherBinding.inflate(layoutInflater)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }
}
