// Stand-in for ShareSDK's stored account of a platform (not served).
package cn.sharesdk.framework;

public class PlatformDb {
    String mUserId;
    String mUserName;
    String mUserIcon;
    String mUserGender;

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getUserGender() {
        return mUserGender;
    }
}
