/*
 * Shows the new-device guide screen, drawing the QR bitmap and device name published by the
 * activity-scoped UserGuideViewModel and letting the user pick the old device's kind. Each
 * device-type click writes the choice into the shared view model and sets isOldDeviceHelp to true
 * for that model's observers. An inactivity Timer is created on every onResume and cancelled on
 * onPause, so the countdown restarts whenever the fragment returns to the foreground. Two text
 * views get a styled title followed by a plain description, built by textToSpannableString.
 */
package com.motorola.cn.migrate.newdevice

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.motorola.cn.migrate.universal.R as UniversalR
import com.motorola.cn.migrate.universal.databinding.FragmentUserGuideBinding
import java.util.Timer
import java.util.TimerTask

class UserGuideFragment : Fragment() {
    companion object {
        const val TAG : String = "UserGuideFragment"
        /**
         * 5 * 60 * 1000 = 300000 ms, five minutes counted from the latest onResume.
         */
        const val NO_INTERACTION_TIMEOUT = 5 * 60 * 1000L
    }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: FragmentUserGuideBinding
    /**
     * Scoped to the host activity, so this instance and its values are shared with the activity
     * and its other fragments.
     */
    private val viewModel : UserGuideViewModel by activityViewModels()
    /**
     * Null while the fragment is paused.
     */
    private var timer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserGuideBinding.inflate(inflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // After the timeout, shows a non-cancelable dialog whose button leaves the screen
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's background thread; if the fragment is no longer
                // attached, it does nothing.
                val host = activity ?: return
                host.runOnUiThread {
                    val builder = MaterialAlertDialogBuilder(host)
                    builder.setTitle(R.string.ui_no_interaction_title)
                    builder.setMessage(R.string.ui_no_interaction_desc)
                    builder.setPositiveButton(
                        host.getString(UniversalR.string.got_it)
                    ) { dialog, _ ->
                        dialog?.dismiss()
                        host.onBackPressed()
                    }
                    val dialog = builder.create()
                    // Back presses and outside taps cannot dismiss it, so only the button closes
                    // it.
                    dialog.setCancelable(false)
                    dialog.show()
                }
            }
        }, NO_INTERACTION_TIMEOUT)
    }

    override fun onPause() {
        // Cancelled before super so a pending task cannot fire while paused; a task already
        // running is not interrupted.
        timer?.cancel()
        timer = null
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed; a
        // value already present is delivered at once.
        viewModel.serverApInfo.observe(viewLifecycleOwner) {
            binding.deviceName.text = getString(UniversalR.string.new_device_name, it.deviceName)
        }
        viewModel.qrBmp.observe(viewLifecycleOwner) {
            binding.qrBitmap.setImageBitmap(it)
            // Replaces the name set by the observer above, unless serverApInfo emits again later.
            if (viewModel.isTestUrl) {
                binding.deviceName.text = requireContext().getString(UniversalR.string.please_scan_with_browser)
            }
        }
        // Resets the selection each time the view is created, so no option is shown as checked.
        binding.oldDeviceTypeSelectContainer.clearChecked()
        binding.motoDevice.setOnClickListener {
            // The device type is set before isOldDeviceHelp so its observers read the updated
            // choice.
            viewModel.isMotoDevice = true
            viewModel.isOldDeviceHelp.value = true
        }
        binding.otherAndroidDevice.setOnClickListener {
            viewModel.isMotoDevice = false
            viewModel.isOldDeviceHelp.value = true
        }
        binding.dataMigrationInstalled.text =
            textToSpannableString(getString(UniversalR.string.introduction_data_migration_installed),
                getString(UniversalR.string.introduction_data_migration_installed_desc),
                TextAppearanceSpan(requireContext(), UniversalR.style.IntroductionInstalledTitle)
                )
        binding.dataMigrationNotInstalled.text =
            textToSpannableString(getString(UniversalR.string.introduction_data_migration_not_installed),
                getString(UniversalR.string.introduction_data_migration_not_installed_desc),
                TextAppearanceSpan(requireContext(), UniversalR.style.IntroductionUninstalledTitle)
            )
    }

    private fun textToSpannableString(
        spanString: String,
        contentString: String,
        textAppearanceSpan: TextAppearanceSpan
    ): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        val spannableTitle = SpannableString(spanString)
        // EXCLUSIVE_EXCLUSIVE keeps appended text from taking the style; for a 9-character title
        // the span covers [0, 9) and the description starting at 9 stays plain.
        spannableTitle.setSpan(CharacterStyle.wrap(textAppearanceSpan), 0, spannableTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.append(spannableTitle).append(contentString)
        return spannable
    }
}
