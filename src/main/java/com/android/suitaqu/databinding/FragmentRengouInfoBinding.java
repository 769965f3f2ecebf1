/*
 * Binds a RegouInfo to a layout that shows its image, name, desc and phone, and exposes two video
 * buttons and a close button by id. setInfo and invalidateAll only mark bits in mDirtyFlags and
 * schedule a rebind. executeBindings then copies and clears the bits under the object lock, reads
 * the four fields once, and writes them to the image view, two text views and the phone button.
 * The static inflate and bind methods reach the constructor, which maps eight slots and starts
 * with a full rebind pending.
 */
package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

public class FragmentRengouInfoBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 4 belong to views bound by expressions: the root, image, name text, desc text
        // and phone button. That leaves 5, 6 and 7 for video1, video2 and close.
        sViewsWithIds.put(R.id.video1, 5);
        sViewsWithIds.put(R.id.video2, 6);
        sViewsWithIds.put(R.id.close, 7);
    }
    // views
    public final android.widget.ImageButton close;
    public final android.widget.ImageView image;
    private final android.widget.FrameLayout frameLayout;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    public final android.widget.Button phone;
    public final android.widget.Button video1;
    public final android.widget.Button video2;
    // variables
    private com.android.suitaqu.ui.FragmentRengou.RegouInfo mInfo;

    @Override
    public boolean hasPendingBindings() {
        // Shares its lock with setInfo and executeBindings. It is true from construction until the
        // first pass clears the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = -1;

    public FragmentRengouInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 is the array size, covering slots 0 to 7.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.close = (android.widget.ImageButton) bindings[7];
        this.image = (android.widget.ImageView) bindings[1];
        this.image.setTag(null);
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.phone = (android.widget.Button) bindings[4];
        // phone is both a public field and a bound view, so its binding tag is cleared like the
        // other bound views. The id-only buttons are not touched.
        this.phone.setTag(null);
        this.video1 = (android.widget.Button) bindings[5];
        this.video2 = (android.widget.Button) bindings[6];
        setRootTag(root);
        // Overwrites the initial -1 with 0x2 and schedules the first pass, so all four views are
        // written even if setInfo never runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigning drops a pending 0x1 bit. That is harmless because every block tests
                // the mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Other ids return false; a value that is not a RegouInfo throws ClassCastException.
            case BR.info :
                setInfo((com.android.suitaqu.ui.FragmentRengou.RegouInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setInfo(com.android.suitaqu.ui.FragmentRengou.RegouInfo Info) {
        // Any RegouInfo, including null, is stored before bit 0x1 is set. Observers of BR.info are
        // notified before the rebind is scheduled.
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    public com.android.suitaqu.ui.FragmentRengou.RegouInfo getInfo() {
        return mInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields were registered in the constructor, so this always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // A setInfo that arrives during this pass sets a fresh bit after the copy, so it is
            // handled by the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String infoDesc = null;
        java.lang.String infoName = null;
        int infoRes = 0;
        com.android.suitaqu.ui.FragmentRengou.RegouInfo info = mInfo;
        java.lang.String infoPhone = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null info, the three strings stay null and infoRes stays 0. All four
                // setters still run with those values.
                if (info != null) {
                    // read info.desc
                    infoDesc = info.desc;
                    // read info.name
                    infoName = info.name;
                    // read info.imageRes
                    infoRes = info.imageRes;
                    // read info.phone
                    infoPhone = info.phone;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: flags 0x1 after setInfo give 0x1 & 0x3 = 1, so the image is set from
            // imageRes and the three texts from name, desc and phone, in that order.
            com.android.suitaqu.utils.DataBinding.setImageRes(this.image, infoRes);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, infoName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, infoDesc);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phone, infoPhone);
        }
    }
    public static FragmentRengouInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRengouInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentRengouInfoBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_rengou_info, root, attachToRoot, bindingComponent);
    }
    public static FragmentRengouInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRengouInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated with no parent and not attached, and then checked by bind.
        return bind(inflater.inflate(R.layout.fragment_rengou_info, null, false), bindingComponent);
    }
    public static FragmentRengouInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRengouInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root tagged by inflating this layout passes. Any other tag, including null,
        // throws before the constructor runs.
        if (!"layout/fragment_rengou_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRengouInfoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): null
    flag mapping end*/
}
