/*
 * Android test screen whose buttons run cable-transfer operations on background threads: listing
 * installed apps over a LockDown session, creating a BackUpManager, running the calendar parser on
 * a fixed extraction path, and restoring wallpaper and Wi-Fi settings. Storage and calendar
 * permissions are requested at startup. The activity serves as the ProgressUpdater for the parsers
 * it creates, but its updateProgress does nothing. The click handlers share the loading dialog and
 * the lockDown field.
 */
package com.motorola.cn.migrate.newdevice.ioscable;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.motorola.cn.appcable.CableConstant;
import com.motorola.cn.appcable.backup.BackUpManager;
import com.motorola.cn.appcable.extract.api.IosDeviceInfo;
import com.motorola.cn.appcable.protocol.LockDown;
import com.motorola.cn.appcable.servers.InstallationServices;
import com.motorola.cn.migrate.brcore.ioscable.IosSettingsRepo;
import com.motorola.cn.migrate.newdevice.R;
import com.motorola.cn.migrate.newdevice.ioscable.parser.ConstDefine;
import com.motorola.cn.migrate.newdevice.ioscable.parser.Parser;
import com.motorola.cn.migrate.newdevice.ioscable.parser.ParserFactory;
import com.motorola.cn.migrate.newdevice.ioscable.parser.ProgressUpdater;
import com.motorola.cn.migrate.universal.DMLog;

import java.util.List;

public class CableTestActivity extends AppCompatActivity implements ProgressUpdater {

    /**
     * Shared by the click handlers: it is shown on the UI thread and, for the installed-list
     * button, dismissed from the worker thread.
     */
    LoadingDialog loadingDialog;


    private static String TAG = CableTestActivity.class.getSimpleName();
    private Button btn_whiletrue;
    private Button btn_getInstalled;
    private Button btn_backUp;
    private LockDown lockDown;
    private BackUpManager backUpManager;
    private Button btn_parse;
    private Button restore_wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabel);
        loadingDialog = new LoadingDialog(this);

        // Requests storage read and write access with request code 0; no result is acted on in
        // this class.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        btn_whiletrue = findViewById(R.id.btn_whiletrue);
        btn_getInstalled = findViewById(R.id.btn_getInstalled);

        // This button only shows the dialog; none of this button's code dismisses it.
        btn_whiletrue.setOnClickListener(view -> loadingDialog.show());

        btn_getInstalled.setOnClickListener(v -> {
            loadingDialog.show();
            // The connection work runs on a new thread so the click handler returns at once.
            new Thread(() -> {
                try {
                    lockDown = new LockDown(CableTestActivity.this);
                    InstallationServices installationServices = new InstallationServices(lockDown);
                    List<String> alternatePackageIdentifiers = installationServices.startService();
                    // The dialog is dismissed here only for a non-null list; a null result with no
                    // exception leaves it showing.
                    if (alternatePackageIdentifiers != null) {
                        loadingDialog.dismiss();
                    }

                    DMLog.INSTANCE.d(TAG, "get Installed list :" + alternatePackageIdentifiers);
                } catch (Exception e) {
                    // On any exception the dialog is dismissed and only the message is logged.
                    loadingDialog.dismiss();
                    DMLog.INSTANCE.e(TAG, e.getMessage());
                }
            }).start();
        });
        btn_backUp = findViewById(R.id.btn_backUp);
        btn_backUp.setOnClickListener(v -> {
            loadingDialog.show();

            new Thread(() -> {
                try {
                    lockDown = new LockDown(CableTestActivity.this);
                    // Inside the lambda, this is the activity, so BackUpManager gets the activity
                    // itself. Nothing in this handler dismisses the dialog.
                    backUpManager = new BackUpManager(lockDown, this);
                } catch (Exception e) {
                    DMLog.INSTANCE.d(TAG, "Exception : " + e.getMessage());
                }
            }).start();
        });

        btn_parse = findViewById(R.id.button_parse);
        btn_parse.setOnClickListener(v -> {
            new Thread(() -> {
                try {
                    // The activity is passed as the progress updater, and ParserFactory builds a
                    // CalendarParser for TYPE_CALENDAR; the null check covers types the factory
                    // does not support.
                    Parser parser = ParserFactory.instanceParser(ConstDefine.TYPE_CALENDAR, CableTestActivity.this, getContentResolver());
                    if(parser != null) {
                        // The returned ParseErrorCode value is ignored.
                        parser.parse("/sdcard/Android/data/com.motorola.cn.devicemigration/cache/DATA");
                    }
                } catch (Exception e) {
                    DMLog.INSTANCE.d(TAG, "Exception : " + e.getMessage());
                }
            }).start();

        });
        // Runs after the listeners are attached, so the buttons are live before the calendar
        // permission prompt.
        checkPermission();

        restore_wallpaper = findViewById(R.id.restore_wallpaper);
        restore_wallpaper.setOnClickListener(v -> {
            new Thread(() -> {
                try {
                    IosDeviceInfo deviceInfo = new IosDeviceInfo();
                    // The device info is built locally with a fixed iOS version instead of being
                    // read from a connected device.
                    deviceInfo.setIosVersion("17.1");
                    IosSettingsRepo iosSettingsRepo = new IosSettingsRepo(getApplication(), deviceInfo);
                    // The base extract directory is set before the restores. Both restores share
                    // one try block, so an exception in restoreWallpaper skips restoreWifiInfo.
                    CableConstant.setBaseExtractDirectory(getExternalCacheDir().getAbsolutePath());
                    iosSettingsRepo.restoreWallpaper();
                    iosSettingsRepo.restoreWifiInfo();
                } catch (Exception e) {
                    DMLog.INSTANCE.d(TAG, "Exception : " + e.getMessage());
                }
            }).start();
        });
    }

    private void checkPermission() {
        // READ_CALENDAR is requested with code 1000 only when it has not been granted yet.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = { Manifest.permission.READ_CALENDAR };
            requestPermissions(permissions, 1000);
        }
    }

    /**
     * No-op, so progress reported by parsers started from this screen is dropped.
     */
    @Override
    public void updateProgress(int parserType, int progress) {

    }
}
