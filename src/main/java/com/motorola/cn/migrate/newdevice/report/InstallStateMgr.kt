/*
 * Switches among four views that show an app's install state, so that each handled state leaves at
 * most one of waiting, install, installing and success visible. show maps an ErrorType code to the
 * view to reveal, and both NOT_HANDLED and APPLY_FAILED show the install view.
 */
package com.motorola.cn.migrate.newdevice.report

import android.view.View

import com.motorola.cn.migrate.universal.room.ErrorType

class InstallStateMgr(
    private val waiting: View,
    private val install: View,
    private val installing: View,
    private val success: View) {

    /**
     * FILE_NOT_FOUND hides all four views, while a code that matches no branch leaves every
     * visibility as it was.
     */
    fun show(state: Int) {
        if (state == ErrorType.WAITING.value) {
            waiting.visibility = View.VISIBLE
            install.visibility = View.GONE
            installing.visibility = View.GONE
            success.visibility = View.GONE
        } else if (state == ErrorType.INSTALLING.value) {
            waiting.visibility = View.GONE
            install.visibility = View.GONE
            installing.visibility = View.VISIBLE
            success.visibility = View.GONE
        } else if(state == ErrorType.NOT_HANDLED.value || state == ErrorType.APPLY_FAILED.value) {
            waiting.visibility = View.GONE
            install.visibility = View.VISIBLE
            installing.visibility = View.GONE
            success.visibility = View.GONE
        } else if (state == ErrorType.SUCCESS.value) {
            waiting.visibility = View.GONE
            install.visibility = View.GONE
            installing.visibility = View.GONE
            success.visibility = View.VISIBLE
        } else if (state == ErrorType.FILE_NOT_FOUND.value) {
            waiting.visibility = View.GONE
            install.visibility = View.GONE
            installing.visibility = View.GONE
            success.visibility = View.GONE
        }
    }

}
