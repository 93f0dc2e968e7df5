package com.welnemex.sdk.core.mvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnemex.sdk.core.ui.widget.ScrollPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a ScrollPickerView. The data list is padded with null rows above and below, so the first
 * and the last item can both reach the selected slot.
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<ScrollPickerAdapter.ViewHolder> {

    private Context context;
    private List<T> dataList = new ArrayList<>();
    private int selectedItemOffset = 1;
    private int visibleItemNumber = 3;
    private int divideLineColor;
    private ScrollPickerView.IViewProvider<T> itemViewProvider;
    private OnItemClickListener onItemClickListener;

    private ScrollPickerAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedItemOffset() {
        return selectedItemOffset;
    }

    public int getVisibleItemNumber() {
        return visibleItemNumber;
    }

    public int getDivideLineColor() {
        return divideLineColor;
    }

    public ScrollPickerView.IViewProvider<T> getItemViewProvider() {
        return itemViewProvider;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemViewProvider.resLayout(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        itemViewProvider.onBindView(holder.itemView, dataList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on the row in the selected slot counts.
                if (onItemClickListener != null && v.getParent() instanceof ScrollPickerView
                        && ((ScrollPickerView) v.getParent()).getSelectedItemView() == v) {
                    onItemClickListener.onSelectedItemClicked(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onSelectedItemClicked(View v);
    }

    public static class Builder<T> {

        private final ScrollPickerAdapter<T> adapter;
        private List<T> data = new ArrayList<>();

        public Builder(Context context) {
            adapter = new ScrollPickerAdapter<>(context);
        }

        public Builder<T> setDataList(List<T> list) {
            data = list;
            return this;
        }

        /** The selected slot, counted from 1 at the top of the visible rows. */
        public Builder<T> selectedItemOffset(int offset) {
            adapter.selectedItemOffset = offset;
            return this;
        }

        public Builder<T> visibleItemNumber(int number) {
            adapter.visibleItemNumber = number;
            return this;
        }

        public Builder<T> setDivideLineColor(int color) {
            adapter.divideLineColor = color;
            return this;
        }

        public Builder<T> setItemViewProvider(ScrollPickerView.IViewProvider<T> provider) {
            adapter.itemViewProvider = provider;
            return this;
        }

        public Builder<T> setOnClickListener(OnItemClickListener listener) {
            adapter.onItemClickListener = listener;
            return this;
        }

        public ScrollPickerAdapter<T> build() {
            List<T> padded = new ArrayList<>();
            for (int i = 1; i < adapter.selectedItemOffset; i++) {
                padded.add(null);
            }
            padded.addAll(data);
            for (int i = adapter.selectedItemOffset; i < adapter.visibleItemNumber; i++) {
                padded.add(null);
            }
            adapter.dataList = padded;
            return adapter;
        }
    }
}
