// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), a RecyclerView with pull-to-refresh, load-more,
// header and footer views; no registry serves it. Called members only: headers and a footer wrap the adapter,
// refresh() and reaching the end of the list call the LoadingListener.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final List<View> headers = new ArrayList<>();
    private View footView;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;
    private boolean noMore;
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load-more fires only once scrolling stops with no room left below, not at the
                // last-visible-position threshold that XRecyclerView checks.
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(1)) {
                    loadMoreIfAllowed();
                }
            }
        });
    }

    private void loadMoreIfAllowed() {
        if (loadingListener != null && loadingMoreEnabled && !loadingData && !noMore) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /**
     * This body is empty; XRecyclerView sets the progress style of its refresh header, and this
     * stub has no such header.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * This body is empty, since the stub has no loading footer whose progress style XRecyclerView
     * would set.
     */
    public void setLaodingMoreProgressStyle(int style) {
    }

    /** Starts a refresh as a pull would. */
    public void refresh() {
        // Here onRefresh is called directly with nothing shown, whereas XRecyclerView first puts
        // its refresh header into the refreshing state.
        if (pullRefreshEnabled && loadingListener != null) {
            noMore = false;
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        loadingData = false;
    }

    public void loadMoreComplete() {
        loadingData = false;
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setFootView(View view) {
        footView = view;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** Puts the headers before and the foot view after the items of the given adapter. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private static final int TYPE_HEADER_BASE = -10000;
        private static final int TYPE_FOOT = -20000;
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headers.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headers.size(), count);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER_BASE - position;
            }
            int inside = position - headers.size();
            if (inside < inner.getItemCount()) {
                return inner.getItemViewType(inside);
            }
            return TYPE_FOOT;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOT) {
                return new ViewHolder(detach(footView)) { };
            }
            if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_FOOT) {
                return new ViewHolder(detach(headers.get(TYPE_HEADER_BASE - viewType))) { };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inside = position - headers.size();
            if (position >= headers.size() && inside < inner.getItemCount()) {
                inner.onBindViewHolder(holder, inside);
            }
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + (footView == null ? 0 : 1);
        }
    }
}
