// Stand-in for a ShareSDK platform (not served): its account is set up through the system
// properties sharesdk.<NAME>.userId / .userName / .userIcon / .userGender.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private static final String VERSION = "2.8.0";

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private volatile boolean mAuthorized;
    private volatile PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getVersion() {
        return VERSION;
    }

    public boolean isValid() {
        return mAuthorized;
    }

    public boolean isAuthValid() {
        return mAuthorized;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Unlike ShareSDK, which signs in through the platform's own app or page, this stub asks the
     * user nothing: it answers on a new thread, never calls onCancel, and calls onError when no
     * userId property is set.
     */
    public void authorize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doAuthorize();
            }
        }, "sharesdk-" + mName).start();
    }

    private void doAuthorize() {
        String prefix = "sharesdk." + mName + ".";
        String userId = System.getProperty(prefix + "userId");
        PlatformActionListener listener = mListener;
        if (userId == null || userId.isEmpty()) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new Exception("no account set up for " + mName));
            }
            return;
        }
        HashMap<String, Object> res = new HashMap<>();
        synchronized (mDb) {
            mDb.mUserId = userId;
            mDb.mUserName = System.getProperty(prefix + "userName", "");
            mDb.mUserIcon = System.getProperty(prefix + "userIcon", "");
            mDb.mUserGender = System.getProperty(prefix + "userGender", "");
            res.put("userId", mDb.mUserId);
            res.put("userName", mDb.mUserName);
            res.put("userIcon", mDb.mUserIcon);
            res.put("userGender", mDb.mUserGender);
        }
        mAuthorized = true;
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    public void removeAccount() {
        mAuthorized = false;
        synchronized (mDb) {
            mDb.mUserId = mDb.mUserName = mDb.mUserIcon = mDb.mUserGender = null;
        }
    }
}
