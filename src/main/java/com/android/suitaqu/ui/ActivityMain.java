/*
 * Hosts the app's fragments in one container and drives the update flow around a shared
 * UpdateManager. onCreate puts the launcher fragment in the container and asks for any missing
 * runtime permissions; a denial closes the activity. Each onResume registers for update callbacks
 * and either starts a new check, when more than five minutes of uptime have passed, or re-shows
 * the dialog for the state already reached. onPause unregisters, so state callbacks arrive only
 * while the activity is in front. Update dialogs are held back once state has been saved, and the
 * show/replace methods push new screens onto the back stack.
 */
package com.android.suitaqu.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import ashy.earl.app.UpdateManager;
import ashy.earl.data.UpdateInfo;

import com.android.suitaqu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面（类似于MainActivity）
 */
public class ActivityMain extends AppCompatActivity implements UpdateManager.OnUpdateLinstener {
    private static final int REQUEST_CODE_PERIMISSION = 111;
    /**
     * Minimum gap between update checks started from onResume: 300000 ms, five minutes, measured
     * on SystemClock.uptimeMillis.
     */
    private static final long CHECK_UPDATE_DURATION = 300000L;

    /**
     * Static, so it survives activity recreation within the process. The update dialog from
     * onUpdateStateChange appears at most once until STATE_CHECK_FAILED clears this flag.
     */
    private static boolean sUpdateChecked = false;
    /**
     * Set to -1 in onCreate so that the first resume normally checks; for example, at uptime
     * 1000000 ms the gap is 1000000 - (-1) = 1000001, which exceeds 300000.
     */
    private long mLastCheckUpdateTime = 0;
    /**
     * True from onSaveInstanceState until the next onResume or onRestoreInstanceState; while it is
     * set, onUpdateStateChange shows no dialog through the fragment manager.
     */
    private boolean mAfterSaveState = false;
    private boolean mLocationAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_main);

        // Uses replace rather than add, so a recreated activity ends with one launcher fragment in
        // the container instead of a new one stacked on the restored one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContent, new FragmentLauncher())
                .commit();

        mLastCheckUpdateTime = -1;
        checkPermission();
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is requested. Otherwise only the
     * permissions not yet held, at most three, go into a single request, and no dialog appears
     * when all are granted.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermission = new ArrayList<>(3);
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                needPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                needPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!needPermission.isEmpty()) {
                requestPermissions(needPermission.toArray(new String[needPermission.size()]), REQUEST_CODE_PERIMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single denial shows a toast and finishes the activity, and break prevents a second
        // toast. An empty result array, as when the request is interrupted, leaves the activity
        // running.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请打开所有的权限！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    /**
     * Called only from the API 23 branch, where checkSelfPermission exists.
     */
    private boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front: the state saved when the activity went to the background no longer holds.
        mAfterSaveState = false;
        // 在onResume检查是否需要检查更新
        long now = SystemClock.uptimeMillis();
        UpdateManager manager = UpdateManager.getInstance(this);
        manager.addOnUpdateLinstener(this);
        // When the gap has passed, a fresh check runs. Otherwise no check is made and the dialog
        // for the current state is shown again; for example, a resume 60000 ms after the last
        // check during a download re-opens the progress dialog.
        if (now - mLastCheckUpdateTime > CHECK_UPDATE_DURATION) {
            mLastCheckUpdateTime = now;
            checkUpdate();
        } else if (manager.getUpdateState() == UpdateManager.STATE_DOWNLOADED) {
            manager.startDownloadNewVersion();
        } else if (manager.getUpdateState() == UpdateManager.STATE_NEW_VERSION) {
            manager.showUpdateInfo(getSupportFragmentManager());
        } else if (manager.getUpdateState() == UpdateManager.STATE_DOWNLOADING) {
            manager.showProgressDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpdateManager.getInstance(this).removeOnUpdateLinstener(this);
    }

    /**
     * A failed or empty earlier result forces a new check through checkUpdate; every other state
     * except STATE_NEW_VERSION goes through checkUpdateIfNeed.
     */
    private void checkUpdate() {
        UpdateManager manager = UpdateManager.getInstance(this);
        int state = manager.getUpdateState();
        // For STATE_NEW_VERSION only a forced update is shown here; other update prompts come
        // through onUpdateStateChange.
        if (state == UpdateManager.STATE_NEW_VERSION) {
            // 检查是否是强制更新的
            UpdateInfo info = manager.getUpdateInfo();
            if (info.forceUpdate) {
                manager.showUpdateInfo(getSupportFragmentManager());
            }
        } else if (state == UpdateManager.STATE_CHECK_FAILED
                || state == UpdateManager.STATE_NO_NEW_VERSION) {
            manager.checkUpdate();
        } else {
            manager.checkUpdateIfNeed();
        }
    }

    @Override
    public void onUpdateStateChange(int state) {
        if (state == UpdateManager.STATE_NEW_VERSION) {
            // sUpdateChecked limits this prompt to once per process, until STATE_CHECK_FAILED
            // resets it.
            if (!sUpdateChecked) {
                sUpdateChecked = true;
                // 如果activity已经保存过状态了，就不让弹出更新框
                if (!mAfterSaveState) {
                    UpdateManager.getInstance(this).showUpdateInfo(getSupportFragmentManager());
                }
            }
        } else if (state == UpdateManager.STATE_NO_NEW_VERSION) {
            // Marking the process as checked here means a later STATE_NEW_VERSION in the same
            // process brings no prompt until a failed check clears the flag.
            if (!sUpdateChecked) {
                sUpdateChecked = true;
            }
        } else if (state == UpdateManager.STATE_CHECK_FAILED) {
            sUpdateChecked = false;
        } else if (state == UpdateManager.STATE_DOWNLOADING) {
            // Unlike the new-version prompt, this is not limited by sUpdateChecked, so it appears
            // on every downloading callback unless state has been saved.
            if (!mAfterSaveState) {
                UpdateManager.getInstance(this).showProgressDialog(getSupportFragmentManager());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAfterSaveState = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAfterSaveState = false;
    }

    public void jumpLogin() {
        Fragment fragment = FragmentLogin.newInstance(FragmentWebView2.LOGIN_URL);
        showFragment(fragment);
    }

    /**
     * 显示Fragment,将Fragment加入Backstack并用动画切换
     */
    public void showFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();
        // The current fragment is hidden, not removed, so its view and state remain for the back
        // press that pops this entry. This relies on the container already holding a fragment,
        // which onCreate puts there.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit,
                        R.anim.fragment_close_enter, R.anim.fragment_close_exit)
                .hide(getSupportFragmentManager().findFragmentById(R.id.fragmentContent))
                .add(R.id.fragmentContent, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Adds the new fragment on top without hiding the current one or animating, so the earlier
     * fragment stays attached beneath it.
     */
    public void showFragmentNoAnimation(Fragment fragment) {
        String tag = fragment.getClass().getName();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContent, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * 替换Fragment，backstack为true时加入Backstack
     */
    public void replaceFragment(Fragment fragment, boolean backstack) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit,
                        R.anim.fragment_close_enter, R.anim.fragment_close_exit)
                .replace(R.id.fragmentContent, fragment, tag);
        // Without a back stack entry, the replaced fragment is removed for good and the back
        // button cannot return to it.
        if (backstack) {
            transaction.addToBackStack(tag);
        }
        transaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * 是否需要询问定位，只有第一次调用时需要
     *
     * @return true，如果需要询问的话，否则false
     */
    public boolean queryAndResetLocation() {
        // Returns true on the first call only; every later call on this activity instance returns
        // false, because the flag is never reset or saved.
        if (!mLocationAsked) {
            mLocationAsked = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean isLocationAsked() {
        return mLocationAsked;
    }

}
