/*
 * Data binding adapters that turn raw values into view content. A millisecond timestamp becomes
 * either a relative minutes, hours or days text or a zero-padded year-month-day text. An image
 * view is filled in one of three ways: from a drawable resource id, from an image URI through the
 * Universal Image Loader singleton, or from the launcher icon of the installed package named by a
 * map choice.
 */
package com.android.suitaqu.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.databinding.BindingAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.suitaqu.R;
import com.android.suitaqu.app.App;
import com.android.suitaqu.ui.MapChoiceDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Locale;

public class DataBinding {
    public static String myName() {
        return "MaplePine";
    }

    @BindingAdapter("app:time")
    public static void setTextTime(TextView tv, long time) {
        long now = System.currentTimeMillis();

        long delta = (now - time) / 1000 / 60;

        String res = null;
        Resources resources = tv.getResources();
        // Example: 90 minutes fails this test and shows 90 / 60 = 1 hour; 3000 minutes reaches the
        // day branch and shows 3000 / 60 / 24 = 2. A timestamp in the future gives a negative
        // delta, which this branch clamps to 0.
        if (delta < 60) {
            res = resources.getString(R.string.time_last_min, delta >= 0 ? delta : 0);
        } else if (delta < 60 * 24) {
            res = resources.getString(R.string.time_last_hour, delta / 60);
        } else {
            res = resources.getString(R.string.time_last_day, delta / 60 / 24);
        }
        tv.setText(res);
    }

    @BindingAdapter("app:year_time")
    public static void setTextYearTime(TextView tv, long time) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);

        int year = ca.get(Calendar.YEAR);
        // Calendar months are zero-based, so the field is shifted to 1–12; all fields are read in
        // the device's default time zone.
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);

        tv.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));
    }

    @BindingAdapter("android:src")
    public static void setImageRes(ImageView img, int id) {
        ImageLoader.getInstance().displayImage("drawable://" + id, img, App.sNoCacheOption);
    }

    @BindingAdapter("android:img_src")
    public static void setImageRes(ImageView img, String src) {
        ImageLoader.getInstance().displayImage(src, img);
    }

    @BindingAdapter("android:src")
    public static void setImageRes(ImageView img, MapChoiceDialog.MapInfo info) {
        PackageManager pm = App.getPm();
        try {
            // If the package is not installed, the exception is swallowed and the view keeps
            // whatever image it already had.
            ApplicationInfo appInfo = pm.getApplicationInfo(info.pkgName, 0);
            // Not cast to BitmapDrawable: apps may have adaptive icons.
            img.setImageDrawable(appInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
