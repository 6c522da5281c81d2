// Stand-in for cooltechworks' ShimmerRecyclerView: a support RecyclerView that shows placeholder rows while loading.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * While the shimmer adapter is shown, the list holds a few rows of the demo layout in place of
 * its own adapter. The adapter the app sets is remembered, and hideShimmerAdapter puts it back.
 */
public class ShimmerRecyclerView extends RecyclerView {

    private static final int DEMO_ROW_COUNT = 5;

    private final DemoAdapter shimmerAdapter = new DemoAdapter();
    private Adapter actualAdapter;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout of one placeholder row. It may be set after showShimmerAdapter; the rows shown
     * then change to it.
     */
    public void setDemoLayoutReference(int layoutReference) {
        shimmerAdapter.setLayoutReference(layoutReference);
    }

    /**
     * A list without a layout manager gets a vertical one, so the placeholder rows can be laid
     * out before the app sets its own.
     */
    public void showShimmerAdapter() {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        super.setAdapter(shimmerAdapter);
    }

    /**
     * Gives the list back the adapter the app set last, or none if it has not set one yet.
     */
    public void hideShimmerAdapter() {
        super.setAdapter(actualAdapter);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        actualAdapter = adapter;
        super.setAdapter(adapter);
    }

    private static class DemoAdapter extends Adapter<ViewHolder> {

        private int layoutReference;

        void setLayoutReference(int layoutReference) {
            if (this.layoutReference != layoutReference) {
                this.layoutReference = layoutReference;
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(layoutReference, parent, false);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return layoutReference == 0 ? 0 : DEMO_ROW_COUNT;
        }
    }
}
