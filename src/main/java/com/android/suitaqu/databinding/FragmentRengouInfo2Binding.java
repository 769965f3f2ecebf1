/*
 * Binds a RegouInfo to a small layout: a root FrameLayout, one text view showing the info's desc,
 * and two buttons plus a close image button that are exposed only by id. setInfo and invalidateAll
 * set bits in mDirtyFlags and ask for a rebind. executeBindings later copies and clears those bits
 * under the object lock, then writes desc into the text view. Every static inflate and bind path
 * ends in the constructor, which maps the view tree into a five-slot array and leaves a full
 * rebind pending.
 */
package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

public class FragmentRengouInfo2Binding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get the slots after the bound ones. Slot
        // 0 is the root and slot 1 the desc text, so video1, video2 and close take slots 2, 3 and
        // 4, which matches the casts in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.video1, 2);
        sViewsWithIds.put(R.id.video2, 3);
        sViewsWithIds.put(R.id.close, 4);
    }
    // views
    public final android.widget.ImageButton close;
    private final android.widget.FrameLayout frameLayout;
    private final android.widget.TextView mboundView1;
    public final android.widget.Button video1;
    public final android.widget.Button video2;
    // variables
    private com.android.suitaqu.ui.FragmentRengou.RegouInfo mInfo;

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as setInfo and executeBindings. It stays true from construction until
        // the first executeBindings clears the bits.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = -1;

    public FragmentRengouInfo2Binding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 is the size of the array, one entry per mapped view, with indices 0 to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.close = (android.widget.ImageButton) bindings[4];
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        // setTag(null) is called only on views that carried a binding tag from the layout. The
        // id-only buttons are left as they are.
        this.frameLayout.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.video1 = (android.widget.Button) bindings[2];
        this.video2 = (android.widget.Button) bindings[3];
        setRootTag(root);
        // Replaces the initial -1 with 0x2 and schedules the first pass, so the text is written
        // even if setInfo is never called; it then receives null.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is dropped. executeBindings tests
                // the mask 0x3, so either bit alone still causes a full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Any other id returns false so the caller knows this layout lacks it; a value of the
            // wrong type throws ClassCastException.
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
        // Stores the value, which may be null, then sets bit 0x1 under the lock, notifies
        // observers of BR.info, and schedules the rebind.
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
        // The constructor passes zero observed fields to the superclass, so no field change can
        // ever ask for a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one synchronized block means a setInfo that runs during this
            // pass sets its bit again and gets a later pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String infoDesc = null;
        com.android.suitaqu.ui.FragmentRengou.RegouInfo info = mInfo;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null info leaves infoDesc null, and the text view is then given null.
                if (info != null) {
                    // read info.desc
                    infoDesc = info.desc;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: right after invalidateAll the flags are 0x2, and 0x2 & 0x3 = 2, which is
            // nonzero, so the text is written. Flags of 0 skip the write.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, infoDesc);
        }
    }
    /**
     * Overloads without a DataBindingComponent use the default one from DataBindingUtil.
     */
    public static FragmentRengouInfo2Binding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRengouInfo2Binding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentRengouInfo2Binding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_rengou_info2, root, attachToRoot, bindingComponent);
    }
    public static FragmentRengouInfo2Binding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRengouInfo2Binding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_rengou_info2, null, false), bindingComponent);
    }
    public static FragmentRengouInfo2Binding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentRengouInfo2Binding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Inflating this layout tags its root with this string. A view from another layout, or one
        // with a null tag, throws here before any binding is built.
        if (!"layout/fragment_rengou_info2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRengouInfo2Binding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): null
    flag mapping end*/
}
