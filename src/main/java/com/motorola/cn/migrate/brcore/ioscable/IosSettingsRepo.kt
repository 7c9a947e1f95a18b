/*
 * Front for iOS settings restore: it builds a Wi-Fi helper and a wallpaper helper once, at
 * construction, and passes each call on to one of them. It returns that helper's IosReportBean and
 * lets the declared exceptions reach the caller.
 */
package com.motorola.cn.migrate.brcore.ioscable

import android.app.Application
import com.dd.plist.PropertyListFormatException
import com.motorola.cn.appcable.extract.api.IosDeviceInfo
import com.motorola.cn.migrate.brcore.ioscable.data.IosReportBean
import java.io.FileNotFoundException
import java.io.IOException
import java.text.ParseException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

class IosSettingsRepo(val app: Application, iosDeviceInfo: IosDeviceInfo) {
    private val iosWifiRestore = IosWifiRestore(app)
    /**
     * Only the wallpaper helper receives the device info, which it uses to choose its restore
     * path.
     */
    private val iosWallpaperRestore = IosWallpaperRestore(app, iosDeviceInfo)

    @Throws(
        PropertyListFormatException::class,
        IOException::class,
        ParseException::class,
        ParserConfigurationException::class,
        SAXException::class
    )
    fun restoreWifiInfo(): IosReportBean {
        return iosWifiRestore.restoreWifiInfo()
    }

    @Throws(FileNotFoundException::class)
    fun restoreWallpaper(): IosReportBean {
        return iosWallpaperRestore.restoreWallpaper()
    }

    companion object {
        const val TAG = "IosSettingsRepo"
    }
}
