// Stand-in for ShareSDK's one-key share sheet (not served): opens the system share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class OnekeyShare {
    private String mTitle;
    private String mText;
    private String mImagePath;
    private String mUrl;

    public void setTitle(String title) {
        mTitle = title;
    }

    // The system chooser has no place for the title link, comment and site: they are dropped.
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        String text = mText == null ? "" : mText;
        // Unlike ShareSDK's sheet, which hands the url to each platform as its own field, this
        // stub appends it to the text on a new line, since a plain send intent has no url slot.
        send.putExtra(Intent.EXTRA_TEXT, mUrl == null ? text : text + "\n" + mUrl);
        if (!TextUtils.isEmpty(mImagePath)) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
