/*
 * Adapts a list to a RecyclerView whose rows are all one data-binding layout. onCreateViewHolder
 * inflates mLayoutId and attaches one click listener per holder. onBindViewHolder hands the item
 * at that position to the row's binding under mVariableId. setData holds the caller's list itself
 * and redraws every row, and clicks look their item up in whatever list setData installed last.
 */
package ashy.earl.util.ui;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/** Rows inflated through data binding; each row's item goes into variable variableId. */
public class ArrayBindingAdapter<T> extends RecyclerView.Adapter<ArrayBindingAdapter.BindingHolder> {
    private final int mLayoutId;
    private final int mVariableId;
    /**
     * Starts empty rather than null so getItemCount can call size() before any setData; setData
     * keeps this true by mapping null back to the empty list.
     */
    private List<T> mData = Collections.emptyList();
    private OnItemClickListener<T> mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public ArrayBindingAdapter(int layoutId, int variableId) {
        mLayoutId = layoutId;
        mVariableId = variableId;
    }

    public void setData(List<T> data) {
        mData = data == null ? Collections.<T>emptyList() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                mLayoutId, parent, false);
        final BindingHolder holder = new BindingHolder(binding);
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at creation, because a recycled holder
                // shows different items over time; NO_POSITION means the holder has no current
                // position, so the click is dropped.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(mData.get(pos));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BindingHolder holder, int position) {
        holder.binding.setVariable(mVariableId, mData.get(position));
        // Applies the item now rather than on the next frame, so the row already has its final
        // content when RecyclerView measures it.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class BindingHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        BindingHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
