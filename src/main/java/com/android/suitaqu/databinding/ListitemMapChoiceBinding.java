/*
 * Binds one MapInfo into a list row made of a root layout, an icon image view and a name text
 * view. setInfo or invalidateAll set bits in mDirtyFlags and schedule a rebind. executeBindings
 * copies and clears those bits under the object lock, passes the whole MapInfo to the image
 * helper, and writes its name to the text view. The static inflate and bind methods all lead to
 * the constructor, which maps three slots and leaves a full rebind pending.
 */
package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

public class ListitemMapChoiceBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both are null because every view in this row carries a binding tag, so all three slots
        // come from tags and none from ids.
        sViewsWithIds = null;
    }
    // views
    private final android.widget.ImageView iconImage;
    private final android.widget.LinearLayout itemLayout;
    private final android.widget.TextView nameText;
    // variables
    private com.android.suitaqu.ui.MapChoiceDialog.MapInfo mInfo;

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

    public ListitemMapChoiceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array holds slots 0 to 2: the root layout, the icon and the name text.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.iconImage = (android.widget.ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.itemLayout = (android.widget.LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x2 and schedules the first pass, so both views are written
        // even before any setInfo call.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigning discards a pending 0x1 bit. The 0x3 mask in executeBindings still
                // treats 0x2 alone as a full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Other ids return false; a value of the wrong type throws ClassCastException.
            case BR.info :
                setInfo((com.android.suitaqu.ui.MapChoiceDialog.MapInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setInfo(com.android.suitaqu.ui.MapChoiceDialog.MapInfo Info) {
        // The value may be null. Bit 0x1 is set under the lock, then observers of BR.info are
        // notified and a rebind is scheduled.
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    public com.android.suitaqu.ui.MapChoiceDialog.MapInfo getInfo() {
        return mInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, because the constructor registered zero, so this never triggers
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the flags in the same lock as the copy lets a setInfo made during this pass
            // schedule its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.android.suitaqu.ui.MapChoiceDialog.MapInfo info = mInfo;
        java.lang.String infoName = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // When info is null, infoName stays null and the name text receives null.
                if (info != null) {
                    // read info.name
                    infoName = info.name;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Unlike the name, the icon receives the MapInfo object itself rather than a field of
            // it, so a null info reaches setImageRes as null.
            com.android.suitaqu.utils.DataBinding.setImageRes(this.iconImage, info);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, infoName);
        }
    }
    public static ListitemMapChoiceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent when none is given.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemMapChoiceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListitemMapChoiceBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.listitem_map_choice, root, attachToRoot, bindingComponent);
    }
    public static ListitemMapChoiceBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemMapChoiceBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent or attachment, then hands the root to bind for the tag check.
        return bind(inflater.inflate(R.layout.listitem_map_choice, null, false), bindingComponent);
    }
    public static ListitemMapChoiceBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemMapChoiceBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag. Any other tag, or none at all, throws
        // before the constructor runs.
        if (!"layout/listitem_map_choice_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListitemMapChoiceBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): null
    flag mapping end*/
}
