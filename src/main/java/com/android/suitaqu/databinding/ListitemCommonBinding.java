package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

/**
 * Binds one Common item into a list row: user name, time and a reply text. The reply text is
 * chosen by whether toUserName is empty.
 */
public class ListitemCommonBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id-only views; all four views are tagged and bound.
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout itemLayout;
    private final android.widget.TextView replyText;
    private final android.widget.TextView timeText;
    private final android.widget.TextView userNameText;
    // variables
    private com.android.suitaqu.data.Common mCommon;

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = -1;

    public ListitemCommonBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 slots cover indices 0 to 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemLayout = (android.widget.LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.replyText = (android.widget.TextView) bindings[3];
        this.replyText.setTag(null);
        this.timeText = (android.widget.TextView) bindings[2];
        this.timeText.setTag(null);
        this.userNameText = (android.widget.TextView) bindings[1];
        this.userNameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Only bit 1 is stored. Bits 0x4 and 0x8 are derived inside executeBindings on
                // each pass and are never kept between passes.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Other ids return false, and a non-Common value throws ClassCastException.
            case BR.common :
                setCommon((com.android.suitaqu.data.Common) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setCommon(com.android.suitaqu.data.Common Common) {
        this.mCommon = Common;
        synchronized(this) {
            // Bit 0 marks common as changed; it is written under the lock that executeBindings
            // swaps with.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.common);
        super.requestRebind();
    }
    public com.android.suitaqu.data.Common getCommon() {
        return mCommon;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock keeps a concurrent setCommon from being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        long commonTimeLong = 0;
        java.lang.String commonToUserName = null;
        com.android.suitaqu.data.Common common = mCommon;
        java.lang.String commonUserName = null;
        java.lang.String viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserName = null;
        java.lang.String commonCommon = null;
        boolean commonToUserNameEmpty = false;
        java.lang.String viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserNameCommonCommon = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null common leaves time 0 and both names null. toUserName then counts as empty,
                // which selects the 0x8 branch.
                if (common != null) {
                    // read common.time
                    commonTimeLong = common.time;
                    // read common.toUserName
                    commonToUserName = common.toUserName;
                    // read common.userName
                    commonUserName = common.userName;
                }


                // read TextUtils.isEmpty(common.toUserName): a comment with no reply target has "" here
                commonToUserNameEmpty = android.text.TextUtils.isEmpty(commonToUserName);
            // Adds bit 0x4 or 0x8 to the local flags to record which side of the toUserName empty
            // test applies. The next block then fetches only what that side needs.
            if((dirtyFlags & 0x3L) != 0) {
                if(commonToUserNameEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        // 0xc is 0x4 or 0x8. common.common is read on either side, but the resource string is
        // formatted only on the 0x4 side, with toUserName and common as its two arguments.
        if ((dirtyFlags & 0xcL) != 0) {

                if (common != null) {
                    // read common.common
                    commonCommon = common.common;
                }
            if((dirtyFlags & 0x4L) != 0) {

                    // read @string/common_reply_common(common.toUserName, common.common)
                    viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserName = getRoot().getResources().getString(R.string.common_reply_common, commonToUserName, commonCommon);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

                // Picks between the two values computed above, using the same empty test that set
                // the branch bit.
                if (commonToUserNameEmpty) {
                        viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserNameCommonCommon = commonCommon;
                }
                else {
                        viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserNameCommonCommon = viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserName;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.replyText, viewAndroidViewViewRootResourcesGetStringCommonCommonReplyCommonCommonToUserNameCommonCommon);
            // When common is null, timeText receives 0 as the time.
            com.android.suitaqu.utils.DataBinding.setTextTime(this.timeText, commonTimeLong);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userNameText, commonUserName);
        }
    }
    public static ListitemCommonBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemCommonBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListitemCommonBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.listitem_common, root, attachToRoot, bindingComponent);
    }
    public static ListitemCommonBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemCommonBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.listitem_common, null, false), bindingComponent);
    }
    public static ListitemCommonBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemCommonBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Fails fast when the view was not inflated from listitem_common.
        if (!"layout/listitem_common_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListitemCommonBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): common
        flag 1 (0x2L): null
        flag 2 (0x4L): TextUtils.isEmpty(common.toUserName) is false, shows @string/common_reply_common(common.toUserName, common.common)
        flag 3 (0x8L): TextUtils.isEmpty(common.toUserName) is true, shows common.common
    flag mapping end*/
}
