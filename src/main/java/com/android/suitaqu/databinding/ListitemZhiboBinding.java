/*
 * Applies a VideoInfo to its row views through a dirty-bit cycle. setVideo and invalidateAll only
 * record bits and ask for a rebind; executeBindings does all the view work later in a single pass.
 * The static inflate and bind entry points all construct the binding over a view tree whose root
 * carries this layout's tag.
 */
package com.android.suitaqu.databinding;

import android.view.View;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;

/**
 * Binds one VideoInfo into a live list row: its thumbnail and name (desc).
 */
public class ListitemZhiboBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null tables: no included layouts and no views located by id alone.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout itemLayout;
    private final android.widget.TextView nameText;
    private final android.widget.ImageView thumbImage;
    // variables
    private com.android.suitaqu.data.VideoInfo mVideo;

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings clears the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = -1;

    public ListitemZhiboBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three bound views: 0 the root LinearLayout, 1 the thumbnail, 2 the name text.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.itemLayout = (android.widget.LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        this.thumbImage = (android.widget.ImageView) bindings[1];
        this.thumbImage.setTag(null);
        setRootTag(root);
        // Marks all views dirty and schedules a first pass, so even a row that never gets a video
        // is bound once, with null values.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, since 0x2 already covers every view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case BR.video :
                // A non-VideoInfo passed under BR.video fails here with ClassCastException.
                setVideo((com.android.suitaqu.data.VideoInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setVideo(com.android.suitaqu.data.VideoInfo Video) {
        this.mVideo = Video;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets property-change callbacks on the binding see the new video before the views are
        // refreshed.
        notifyPropertyChanged(BR.video);
        super.requestRebind();
    }
    public com.android.suitaqu.data.VideoInfo getVideo() {
        return mVideo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever forces a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing before the updates means a setVideo during them schedules another pass
            // instead of being lost.
            mDirtyFlags = 0;
        }
        com.android.suitaqu.data.VideoInfo video = mVideo;
        java.lang.String videoThumbUrl = null;
        java.lang.String videoDesc = null;

        // Example: setVideo(v) on a bound row sets the flags to 0x1; 0x1 & 0x3 = 0x1, so
        // v.thumbUrl and v.desc are read.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null video leaves both strings null, and they are still applied below.
                if (video != null) {
                    // read video.thumbUrl
                    videoThumbUrl = video.thumbUrl;
                    // read video.desc
                    videoDesc = video.desc;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            com.android.suitaqu.utils.DataBinding.setImageRes(this.thumbImage, videoThumbUrl);
            // desc, not a name field, fills nameText.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, videoDesc);
        }
    }
    public static ListitemZhiboBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemZhiboBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ListitemZhiboBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.listitem_zhibo, root, attachToRoot, bindingComponent);
    }
    public static ListitemZhiboBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemZhiboBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Passes a null parent, so the root's layout_* attributes are dropped; the root/attach
        // overload keeps them by inflating against a parent.
        return bind(inflater.inflate(R.layout.listitem_zhibo, null, false), bindingComponent);
    }
    public static ListitemZhiboBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListitemZhiboBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not this layout's, putting the actual tag in the
        // message.
        if (!"layout/listitem_zhibo_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListitemZhiboBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): video
        flag 1 (0x2L): null
    flag mapping end*/
}
