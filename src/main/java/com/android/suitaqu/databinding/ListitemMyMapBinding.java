/*
 * Keeps a MapInfo row in step with its views through dirty bits. The constructor finds the root,
 * preview, name and date views by binding index. setMap stores the item, sets a bit and asks for a
 * rebind. executeBindings later copies previewImage, name and downloadTime into the views in one
 * pass. mDirtyFlags is shared by the setters, invalidateAll, hasPendingBindings and
 * executeBindings, each touching it under the instance lock.
 */
package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

/**
 * Binds one downloaded map into a row: preview image, name and download date.
 */
public class ListitemMyMapBinding extends android.databinding.ViewDataBinding  {

    /**
     * Both null: the layout has no included layouts and no views found only by id.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.TextView dateText;
    private final android.widget.LinearLayout itemLayout;
    private final android.widget.TextView nameText;
    private final android.widget.ImageView previewImage;
    // variables
    private com.android.suitaqu.ui.FragmentMyMap.MapInfo mMap;

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has work; read under the same lock the setters
        // use.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = -1;

    public ListitemMyMapBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange ignores every change.
        super(bindingComponent, root, 0);
        // 4 is the bound view count; each array index is a view's binding number: 0 root, 1
        // preview, 2 name, 3 date.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.dateText = (android.widget.TextView) bindings[3];
        this.dateText.setTag(null);
        this.itemLayout = (android.widget.LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        this.previewImage = (android.widget.ImageView) bindings[1];
        this.previewImage.setTag(null);
        setRootTag(root);
        // The initial -1 is replaced here by 0x2 alone, which still makes the first
        // executeBindings update every view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for all views; executeBindings tests 0x3, so it forces a full
                // bind even when no map was set, binding nulls and 0.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Another id returns false and leaves the binding untouched; a non-MapInfo value under
            // BR.map throws ClassCastException.
            case BR.map :
                setMap((com.android.suitaqu.ui.FragmentMyMap.MapInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setMap(com.android.suitaqu.ui.FragmentMyMap.MapInfo Map) {
        this.mMap = Map;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property-change callbacks see the new map at once; the views follow when the requested
        // rebind runs later.
        notifyPropertyChanged(BR.map);
        super.requestRebind();
    }
    public com.android.suitaqu.ui.FragmentMyMap.MapInfo getMap() {
        return mMap;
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
            // Taken and zeroed in one locked step, so a setMap arriving during the view updates
            // sets a fresh bit and triggers another pass.
            mDirtyFlags = 0;
        }
        com.android.suitaqu.ui.FragmentMyMap.MapInfo map = mMap;
        java.lang.String mapPreviewImage = null;
        java.lang.String mapName = null;
        long mapDownloadTime = 0;

        // Example: after the constructor and one setMap the flags are 0x2 | 0x1 = 0x3; 0x3 & 0x3
        // is non-zero, so the fields are read.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null map binds a null image, a null name and a downloadTime of 0.
                if (map != null) {
                    // read map.previewImage
                    mapPreviewImage = map.previewImage;
                    // read map.name
                    mapName = map.name;
                    // read map.downloadTime
                    mapDownloadTime = map.downloadTime;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            com.android.suitaqu.utils.DataBinding.setImageRes(this.previewImage, mapPreviewImage);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, mapName);
            com.android.suitaqu.utils.DataBinding.setTextYearTime(this.dateText, mapDownloadTime);
        }
    }
    public static ListitemMyMapBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemMyMapBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListitemMyMapBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.listitem_my_map, root, attachToRoot, bindingComponent);
    }
    public static ListitemMyMapBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemMyMapBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout_* attributes are dropped; the root/attach
        // overload keeps them.
        return bind(inflater.inflate(R.layout.listitem_my_map, null, false), bindingComponent);
    }
    public static ListitemMyMapBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemMyMapBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view not inflated from this layout lacks this root tag and is rejected here instead of
        // being mis-cast below.
        if (!"layout/listitem_my_map_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListitemMyMapBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): map
        flag 1 (0x2L): null
    flag mapping end*/
}
