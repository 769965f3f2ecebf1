/*
 * Keeps a JingquInfo row in sync with its views. setJingqu records the item, sets a dirty bit and
 * asks for a rebind. executeBindings later reads icon and name and pushes them into iconImage and
 * nameText. The static inflate and bind helpers all end in the constructor, which maps views by
 * binding index and leaves the binding fully dirty.
 */
package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

/**
 * Binds one JingquInfo into a search result row: its icon and name.
 */
public class ListitemSearchRstBinding extends android.databinding.ViewDataBinding  {

    /**
     * No included layouts and no views found only by id; every bound view comes from its binding
     * number.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.ImageView iconImage;
    private final android.widget.LinearLayout itemLayout;
    private final android.widget.TextView nameText;
    // variables
    private com.android.suitaqu.data.JingquInfo mJingqu;

    @Override
    public boolean hasPendingBindings() {
        // Checked under the lock that setJingqu and executeBindings also hold.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = -1;

    public ListitemSearchRstBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, matching onFieldChange, which never reports a change.
        super(bindingComponent, root, 0);
        // Three bound views: index 0 is the row's LinearLayout, 1 the icon, 2 the name.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.iconImage = (android.widget.ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.itemLayout = (android.widget.LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        setRootTag(root);
        // Schedules the first bind; until it runs, hasPendingBindings returns true.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR: a pending 0x1 is folded into the all-views bit 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case BR.jingqu :
                // Only BR.jingqu is handled; any other id returns false and changes nothing.
                setJingqu((com.android.suitaqu.data.JingquInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setJingqu(com.android.suitaqu.data.JingquInfo Jingqu) {
        this.mJingqu = Jingqu;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll, so a full bind is not narrowed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.jingqu);
        super.requestRebind();
    }
    public com.android.suitaqu.data.JingquInfo getJingqu() {
        return mJingqu;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are taken and zeroed in one locked step; the views below are updated outside
            // the lock.
            mDirtyFlags = 0;
        }
        com.android.suitaqu.data.JingquInfo jingqu = mJingqu;
        java.lang.String jingquIcon = null;
        java.lang.String jingquName = null;

        // Example: invalidateAll alone leaves 0x2; 0x2 & 0x3 = 0x2, so even with mJingqu null the
        // icon and name are set, both to null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (jingqu != null) {
                    // read jingqu.icon
                    jingquIcon = jingqu.icon;
                    // read jingqu.name
                    jingquName = jingqu.name;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Both views are set together whenever either bit is set; there is no per-field check.
            com.android.suitaqu.utils.DataBinding.setImageRes(this.iconImage, jingquIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, jingquName);
        }
    }
    public static ListitemSearchRstBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemSearchRstBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListitemSearchRstBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.listitem_search_rst, root, attachToRoot, bindingComponent);
    }
    public static ListitemSearchRstBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemSearchRstBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and relies on bind to check the root tag.
        return bind(inflater.inflate(R.layout.listitem_search_rst, null, false), bindingComponent);
    }
    public static ListitemSearchRstBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemSearchRstBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag names this layout; a view from another layout fails here rather than at a later
        // cast.
        if (!"layout/listitem_search_rst_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListitemSearchRstBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): jingqu
        flag 1 (0x2L): null
    flag mapping end*/
}
