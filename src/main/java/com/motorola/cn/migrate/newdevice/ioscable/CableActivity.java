/*
 * Provides a test screen whose buttons each start a new thread that runs one cable-transfer step
 * against a connected iOS device. The steps are listing installed apps through a LockDown session,
 * creating a BackUpManager, parsing a fixed data folder, and restoring wallpaper and Wi-Fi
 * settings. The install-list and backup handlers share one loading dialog: it is shown on the main
 * thread before the worker starts and dismissed from the worker. onCreate also requests storage
 * permissions and, if it is not yet granted, calendar permission.
 */
package com.motorola.cn.migrate.newdevice.ioscable;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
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
import com.motorola.cn.migrate.newdevice.ioscable.parser.Parser;
import com.motorola.cn.migrate.newdevice.ioscable.parser.ParserFactory;
import com.motorola.cn.migrate.newdevice.ioscable.parser.ProgressUpdater;
import com.motorola.cn.migrate.universal.DMLog;

import java.util.List;

public class CableActivity extends AppCompatActivity implements ProgressUpdater {

    /**
     * Log tag passed to DMLog by the install-list handler.
     */
    private static String TAG = "CableActivity";

    private Button btn_whiletrue, btn_getInstalled, btn_backUp,btn_parse;
    /**
     * One dialog shared by several buttons, so a second click reuses the same dialog instead of
     * stacking new ones.
     */
    LoadingDialog loadingDialog;

    /**
     * Replaced with a new session on every install-list or backup click, so it holds only the most
     * recent one.
     */
    private LockDown lockDown;
    private BackUpManager backUpManager;

    private Button restore_wallpaper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabel);

        loadingDialog = new LoadingDialog(this);

        // Storage permissions are requested with request code 0, separately from the calendar
        // request made later with code 1000.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);

        btn_whiletrue = findViewById(R.id.btn_whiletrue);
        btn_getInstalled = findViewById(R.id.btn_getInstalled);
        // Only shows the dialog; nothing in this handler dismisses it.
        btn_whiletrue.setOnClickListener(v -> loadingDialog.show());
        btn_getInstalled.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.show();
                //这里应该开线程，线程里面处理任务
                new Thread(() -> {
                    try {
                        lockDown = new LockDown(CableActivity.this);
                        InstallationServices apps = new InstallationServices(lockDown);
                        List<String> list = apps.startService();
                        // 任务执行完毕后关闭 dialog
                        if(list!=null) {
                            loadingDialog.dismiss();
                        }

                        DMLog.INSTANCE.d(TAG, "get Installed list :" + list);

                    } catch (Exception e) {
                        // Any exception closes the dialog and logs only its message.
                        loadingDialog.dismiss();
                        DMLog.INSTANCE.e(TAG, e.getMessage());
                    }

                }).start();
            }
        });




        btn_backUp = findViewById(R.id.btn_backUp);

        btn_backUp.setOnClickListener(v -> {
            loadingDialog.show();
            new Thread(() ->{
                try {
                    lockDown = new LockDown(CableActivity.this);
                    // Inside these nested lambdas, this is the activity itself, so the activity is
                    // passed to BackUpManager.
                    backUpManager = new BackUpManager(lockDown, this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog closes whether the backup setup
                // succeeded or threw.
                loadingDialog.dismiss();
            }).start();
        });





        btn_parse = findViewById(R.id.button_parse);
        btn_parse.setOnClickListener(v -> {
            new Thread(()->{
                try {
                    // The factory may return null, in which case nothing is parsed.
                    Parser parser = ParserFactory.instanceParser(0, this, getContentResolver());
                    if (parser != null) {
                        // Absolute path inside this package's external cache folder.
                        parser.parse("/sdcard/Android/data/com.motorola.cn.devicemigration/cache/DATA");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }).start();

        });

        // Runs after every button listener has been set.
        checkPermission();









        restore_wallpaper = findViewById(R.id.restore_wallpaper);
        restore_wallpaper.setOnClickListener(v ->{
            new Thread(() ->{
                try {
                    IosDeviceInfo iosDeviceInfo = new IosDeviceInfo();
                    // The version is set before the repo is built because the repo takes the
                    // device info in its constructor.
                    iosDeviceInfo.setIosVersion("17.1");
                    IosSettingsRepo iosSettingsRepo = new IosSettingsRepo(getApplication(),iosDeviceInfo);

                    // The extract directory must be set before the restore calls. If external
                    // storage is unavailable, getExternalCacheDir returns null and the resulting
                    // exception is caught below.
                    CableConstant.setBaseExtractDirectory(getExternalCacheDir().getAbsolutePath());
                    // Both restores share one try, so an exception in the wallpaper step skips the
                    // Wi-Fi step.
                    iosSettingsRepo.restoreWallpaper();
                    iosSettingsRepo.restoreWifiInfo();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }).start();

        });

    }

    /**
     * Progress callback required by ProgressUpdater; it does nothing with the reported values.
     */
    @Override
    public void updateProgress(int type, int progress) {

    }

    private void checkPermission(){
        // Only calendar read access is checked here; storage was requested unconditionally in
        // onCreate.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_CALENDAR ) != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            requestPermissions(
                    new String[]{Manifest.permission.READ_CALENDAR}, 1000);
        }
    }
}
