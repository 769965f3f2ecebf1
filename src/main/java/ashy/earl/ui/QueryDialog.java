/*
 * Shows a two-button alert whose title and message live in the fragment arguments, so they survive
 * recreation, and reports the pressed button to a listener. The listener is set only by
 * newInstance, so a dialog the system rebuilds has none, and its buttons then just close it.
 */
package ashy.earl.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class QueryDialog extends DialogFragment {
    private static final String KEY_MSG = "MSG";
    private static final String KEY_TITLE = "TITLE";
    // Not kept across recreation.
    private OnQueryListener mListener;

    /**
     * Called with true for the positive button and false for the negative one; not called when the
     * dialog is cancelled by back or an outside touch.
     */
    public interface OnQueryListener {
        void onQuery(boolean isOk);
    }

    /**
     * Use this rather than the constructor: a plain new QueryDialog() has no arguments for
     * onCreateDialog to read.
     */
    public static QueryDialog newInstance(String msg, String title, OnQueryListener listener) {
        Bundle args = new Bundle();
        args.putString(KEY_MSG, msg);
        args.putString(KEY_TITLE, title);
        QueryDialog dialog = new QueryDialog();
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_MSG))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check covers a dialog rebuilt without its listener.
                        if (mListener != null) mListener.onQuery(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onQuery(false);
                    }
                })
                .create();
    }
}
