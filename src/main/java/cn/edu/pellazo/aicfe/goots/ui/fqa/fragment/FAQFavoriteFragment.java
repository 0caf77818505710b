/*
 * Shows the user's favourited FAQ questions as a paged, pull-to-refresh list. It offers keyword
 * search, course and tag filters, a batch edit mode for deleting many entries, and a long-press
 * menu for deleting or pinning one entry. initView finds the views, attaches the listeners and
 * builds the adapter over the shared items list, then starts the first load and builds the two
 * filter grids. refreshData empties the list, bumps loadGeneration and fetches offset 0;
 * loadFavorites fetches pages of five, drops answers from older generations, and passes the rest
 * to onFavoritesLoaded, which appends rows made by buildItemModels. favoriteModel holds the
 * filter, edit, select-all, selected-count and total state that the listeners and callbacks read
 * and update, while a posted RefreshEvent also reloads the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.FaqFavoriteAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.FaqFavoriteBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetail3Activity;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.ClearEditText;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQFavoriteFragment extends BaseFragment {
    private ClearEditText searchEdit;
    private TextView courseText;
    private TextView totalText;
    private TextView batchEditText;
    private TextView batchCompleteText;
    private TextView filterText;
    private TextView selectedCountText;
    private TextView deleteText;
    private TextView filterResetText;
    private TextView filterConfirmText;
    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private LinearLayout editModeLayout;
    private LinearLayout selectAllLayout;
    private LinearLayout showFilterLayout;
    private ImageView selectAllImage;
    private TableLayout courseFilterTable;
    private TableLayout tagFilterTable;
    private View filterCancelView;
    /**
     * Last submitted search text, added to the query only when non-empty. It starts as null, so
     * the first search submit always reloads, even with an empty box, because TextUtils.equals("",
     * null) is false.
     */
    private String keyword;
    private FaqFavoriteModel favoriteModel;
    private FaqFavoriteAdapter adapter;
    /**
     * Every cell that addCourseFilters and addTagFilters create is appended to one of these lists,
     * so the click and reset handlers can restyle the whole grid. This class only ever appends to
     * them.
     */
    private final List<TextView> courseTextViews = new ArrayList<>();
    private final List<TextView> tagTextViews = new ArrayList<>();
    /**
     * These are the pending picks in the open filter panel, and they reach favoriteModel only when
     * the user confirms. The empty string means no filter, and it matches cells whose tag is "".
     */
    private String selectedCourse = "";
    private String selectedTag = "";
    /**
     * Backing list handed to the adapter in initView. The code changes it in place and then calls
     * one of the adapter's notify methods, so the rows on screen follow it.
     */
    private List<FaqFavoriteItemModel> items = new ArrayList<>();
    /**
     * refreshData increments this counter, and each loadFavorites call captures the value it had
     * when the request started. For example, a load-more starts under generation 3, then the user
     * pulls to refresh, which makes it 4. The old response sees 3 != 4 and returns, so it cannot
     * append stale rows to the new list.
     */
    private int loadGeneration;

    private final FaqFavoriteAdapter.ItemActionListener adapterListener = new FaqFavoriteAdapter.ItemActionListener() {
        @Override
        public void onItemClick(View view, FaqFavoriteItemModel item, int pos) {
            // Outside edit mode a tap opens the question detail screen; in edit mode a tap does
            // nothing here.
            if (!favoriteModel.isEditMode()){
                FaqQuestionDetail3Activity.start((Activity) mContext, item.getQuestion_id());
            }
        }

        @Override
        public boolean onItemLongClick(View view, FaqFavoriteItemModel item, int pos) {
            // Outside edit mode a long press opens a menu. Its first entry is always the delete
            // action, and a second entry appears only for a pinned item (unpin) or a valid
            // unpinned one (pin). An invalid unpinned item gets a single entry, so position 1
            // cannot be chosen for it. The method returns true to consume the press, and false in
            // edit mode.
            if (!favoriteModel.isEditMode()) {
                List<String> stringList = new ArrayList<>(2);
                stringList.add("删除");
                if (item.isTop()) {
                    stringList.add("取消置顶");
                } else if (item.isValid()){
                    stringList.add("置顶");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(stringList.toArray(new String[]{}), (dialog, which) -> {
                    showItemMenuAction(item, dialog, which);
                });
                builder.setCancelable(true).create().show();
                return true;
            }
            return false;
        }

        // Maps the dialog position to an action: position 0 deletes the favourite, and position 1
        // unpins or pins, based on isTop when the entry is clicked.
        private void showItemMenuAction(FaqFavoriteItemModel item, DialogInterface dialog, int which) {
            if (which == 0) {
                cancelFavorite(item);
            } else if (which == 1) {
                if (item.isTop()) {
                    cancelTop(item);
                } else {
                    setTop(item);
                }
            }
        }

        @Override
        public void onItemSelected(View view, FaqFavoriteItemModel item, int pos) {
            // Reads item.isSelected() as the state after the toggle and moves the count up or down
            // by one instead of recounting, so the count depends on staying in step with the item
            // flags. For example, with 5 loaded rows and 4 selected, selecting the fifth scans all
            // five and turns select-all on. Deselecting any row turns it off.
            if (item.isSelected()) {
                updateSelectedCount(favoriteModel.getSelectedCount() + 1);

                boolean isSelectAll = true;

                // Only rows already loaded are scanned, not the server total.
                for (FaqFavoriteItemModel itemModel : items) {
                    if (!itemModel.isSelected()) {
                        isSelectAll = false;
                        break;
                    }
                }

                if (isSelectAll) {
                    setSelectAll(true);
                }
            } else {
                updateSelectedCount(favoriteModel.getSelectedCount() - 1);

                setSelectAll(false);
            }
        }

        @Override
        public void onItemsChanged(View view, FaqFavoriteItemModel item, int pos) {
            // Any change the adapter reports triggers a full reload from offset 0.
            refreshData();
        }
    };

    /**
     * Enters batch edit mode; with no rows loaded it does nothing. It resets select-all and the
     * count before switching every loaded row into edit mode. Pages loaded later take edit mode
     * from favoriteModel through buildItemModels.
     */
    @SuppressLint("NotifyDataSetChanged")
    private final View.OnClickListener editModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            // This local name hides the field but holds the same list.
            List<FaqFavoriteItemModel> items = FAQFavoriteFragment.this.items;

            if (items.isEmpty()) {
                return;
            }

            setSelectAll(false);
            updateSelectedCount(0);
            setEditMode(true);

            for (FaqFavoriteItemModel item : items) {
                item.setEditMode(true);
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Leaves edit mode and clears every row's edit and selection flags. The model's select-all
     * flag and count are left as they are, and entering edit mode resets them again.
     */
    private final View.OnClickListener exitEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            setEditMode(false);

            for (FaqFavoriteItemModel item : items) {
                item.setEditMode(false);
                item.setSelected(false);
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Flips the model's select-all flag first, then sets the count and every row's flag from the
     * new value. For example, with 7 loaded rows, turning it on sets the count to 7, and turning
     * it off sets it to 0; only loaded rows are counted.
     */
    private final View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            setSelectAll(!favoriteModel.isSelectedAll());

            List<FaqFavoriteItemModel> items = FAQFavoriteFragment.this.items;

            if (favoriteModel.isSelectedAll()) {
                updateSelectedCount(items.size());
            } else {
                updateSelectedCount(0);
            }

            for (FaqFavoriteItemModel item : items) {
                item.setSelected(favoriteModel.isSelectedAll());
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Collects the selected rows and their favourite ids into two new lists and returns early when
     * none are selected. The dialog listener captures these lists, so the set to delete is fixed
     * when the dialog opens. Only the button whose id is confirm starts the batch delete.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final List<FaqFavoriteItemModel> itemModelList = new ArrayList<>();
            final List<String> idList = new ArrayList<>();

            for (FaqFavoriteItemModel item : items) {
                if (item.isSelected()) {
                    itemModelList.add(item);
                    idList.add(item.getItemBean().getFavorite_id());
                }
            }

            if (idList.isEmpty()) {
                return;
            }

            DialogUtils.showTwoButtonDialogWithLabels(mContext, "确定要把选中内容从收藏夹删除吗？", "取消", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.confirm){
                        batchCancelFavorite(itemModelList, idList);
                    }
                }
            }).show();
        }
    };

    /**
     * Opens the filter panel.
     */
    private View.OnClickListener filterClickListener = v -> onFilterClick(v);

    private View.OnClickListener resetFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the pending picks, then highlights the entries whose tag is empty. The model
            // and the list change only on confirm.
            selectedCourse = "";
            selectedTag = "";

            for (TextView courseTextView : courseTextViews) {
                courseTextView.setBackgroundResource("".equals(courseTextView.getTag())
                        ? R.drawable.slp_favorite_filter_item_checked
                        : R.drawable.slp_favorite_filter_item_normal);
            }

            for (TextView tagTextView : tagTextViews) {
                tagTextView.setBackgroundResource("".equals(tagTextView.getTag())
                        ? R.drawable.slp_favorite_filter_item_checked
                        : R.drawable.slp_favorite_filter_item_normal);
            }
        }
    };

    /**
     * Copies the pending picks into favoriteModel, hides the panel and reloads from offset 0,
     * because loadFavorites reads the filters from the model.
     */
    private View.OnClickListener confirmFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            favoriteModel.setCourse(selectedCourse);
            favoriteModel.setTag(selectedTag);

            setFilterVisible(false);
            refreshData();
        }
    };

    /**
     * Hides the panel without touching favoriteModel. selectedCourse, selectedTag and the cell
     * highlights keep their pending values for the next time the panel opens.
     */
    private View.OnClickListener cancelFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFilterVisible(false);
        }
    };

    /**
     * The visibility is stored in the model first and then read back to show or hide the panel.
     */
    private void setFilterVisible(boolean visible) {
        favoriteModel.setShowFilter(visible);
        showFilterLayout.setVisibility(favoriteModel.isShowFilter() ? View.VISIBLE : View.GONE);
    }

    /**
     * Both this listener and the tag listener hand the clicked cell to a handler that reads its
     * view tag.
     */
    private View.OnClickListener courseFilterClickListener = v -> {
        onCourseFilterClick(v);
    };

    private View.OnClickListener tagFilterClickListener = v -> {
        onTagFilterClick(v);
    };

    /**
     * Builds one model per bean; a null or empty list gives a new empty list. Each new row copies
     * its question id and takes the current edit mode and select-all flag from favoriteModel, so a
     * page loaded while select-all is on arrives already selected. favoriteModel must not be null
     * when beans is non-empty.
     */
    public static List<FaqFavoriteItemModel> buildItemModels(List<FaqFavoriteItemBean> beans, FaqFavoriteModel favoriteModel) {
        List<FaqFavoriteItemModel> itemModels = new ArrayList<>();

        if (beans != null && beans.size() > 0) {
            for (FaqFavoriteItemBean bean : beans) {
                FaqFavoriteItemModel itemModel = new FaqFavoriteItemModel(bean);
                itemModel.setQuestion_id(bean.getQuestion_id());
                // A favourite stays valid while it still names its question.
                itemModel.setValid(!TextUtils.isEmpty(bean.getQuestion_id()));

                itemModel.setEditMode(favoriteModel.isEditMode());
                itemModel.setSelected(favoriteModel.isSelectedAll());

                itemModels.add(itemModel);
            }
        }

        return itemModels;
    }

    /**
     * In edit mode the batch-edit label is hidden, and the done label and the edit bar
     * (select-all, count, delete) are shown; outside edit mode it is the reverse.
     */
    private void setEditMode(boolean mode) {
        favoriteModel.setEditMode(mode);

        batchEditText.setVisibility(favoriteModel.isEditMode() ? View.GONE : View.VISIBLE);
        batchCompleteText.setVisibility(favoriteModel.isEditMode() ? View.VISIBLE : View.GONE);
        editModeLayout.setVisibility(favoriteModel.isEditMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the flag and swaps the select-all icon to match it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setSelectAll(boolean selected) {
        favoriteModel.setSelectedAll(selected);
        selectAllImage.setImageDrawable(favoriteModel.isSelectedAll()
                ? getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_selected)
                : getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_select_normal));
    }

    /**
     * Writes the count, shows it through the %1$d label, and enables delete only when the count is
     * above zero.
     */
    private void updateSelectedCount(int count) {
        favoriteModel.setSelectedCount(count);

        selectedCountText.setText(String.format("选中%1$d件", favoriteModel.getSelectedCount()));

        deleteText.setEnabled(favoriteModel.getSelectedCount() > 0);
    }

    /**
     * Stores the total, greys the course label and the batch-edit label (#999999 instead of
     * #666666) and makes batch edit unclickable when the total is 0. The label caps large values:
     * a total of 1200 shows "(999+)", while 42 shows "(42)".
     */
    private void updateTotal(int total) {
        favoriteModel.setTotal(total);

        courseText.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));
        totalText.setText(favoriteModel.getTotal() > 999 ? "(999+)" : String.format("(%1$s)", favoriteModel.getTotal()));
        batchEditText.setClickable(favoriteModel.getTotal() > 0);
        batchEditText.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));
        
        courseText.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));
        totalText.setText(favoriteModel.getTotal() > 999 ? "(999+)" : String.format("(%1$s)", favoriteModel.getTotal()));
        batchEditText.setClickable(favoriteModel.getTotal() > 0);
        batchEditText.setTextColor(favoriteModel.getTotal() == 0 ? Color.parseColor("#999999") : Color.parseColor("#666666"));
    }

    /**
     * Returns early when the view is not bound; otherwise it shows the empty state for an empty
     * list and the content for any rows.
     */
    private void updateEmptyState() {
        if (loadingView == null) {
            return;
        }
        if (items.isEmpty()){
            loadingView.showState(LoadingView.STATE_EMPTY);
        } else {
            loadingView.showContent();
        }
    }

    /**
     * Lays the tags out four to a row, treating a null list as empty. A new row starts at each
     * index divisible by 4, and the row is added to the table only when it is full or the last tag
     * has been placed. For example, 8 tags make two full rows. With 6 tags, the second row gets
     * tags 4 and 5 plus two empty cells.
     */
    private void addTagFilters(List<String> tagList) {
        if (tagList == null) {
            tagList = new ArrayList<>();
        }

        TableLayout.LayoutParams tableRowParams = null;
        TableRow tableRow = null;
        String tag = null;

        final int tagCount = tagList.size();

        for (int i = 0; i < tagCount; i++) {
            tag = tagList.get(i);

            int remainder = i % 4;

            if (remainder == 0) {
                tableRow = new TableRow(getActivity());
                tableRow.setWeightSum(4);

                tableRowParams = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                tableRowParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
            }

            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.slp_favorite_filter_category_item, null);
            textView.setOnClickListener(tagFilterClickListener);
            textView.setText(tag);
            // The tag text becomes the view tag, except that 全部 becomes "". That value matches the
            // empty selectedTag, and loadFavorites then leaves favorite_type out of the query.
            textView.setTag(TextUtils.equals(tag, "全部") ? "" : tag);

            // The initial highlight follows selectedTag, so on the first build the cell tagged ""
            // is the checked one.
            if (textView.getTag().equals(selectedTag)) {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
            } else {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
            }

            // Labels longer than four characters get the smaller text size.
            if (tag.length() > 4) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_small));
            }

            // A width of 0 with weight 1 in a row whose weightSum is 4 gives each cell a quarter
            // of the row, minus its margins.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.size_32), 1.0f);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_4);

            tableRow.addView(textView, layoutParams);

            tagTextViews.add(textView);

            // remainder is this cell's column, so 4 - remainder counts the slots from this cell to
            // the row's end. A value of 1 means this cell fills the last column.
            int resultDivide = 4 - remainder;

            // Fill the last row with empty cells so the items keep their width
            if (resultDivide == 1 || i == tagList.size() - 1) {
                if (resultDivide != 1 && i == tagList.size() - 1) {
                    // Pads a short last row. For example, a last tag in column 1 gives
                    // resultDivide 3, so two empty cells are added and the row keeps four columns.
                    for (int index = 0; index < (resultDivide - 1); ++index) {
                        TextView emptyCell = new TextView(getActivity());
                        tableRow.addView(emptyCell, layoutParams);
                    }
                }
                tagFilterTable.addView(tableRow, tableRowParams);
            }
        }
    }

    /**
     * Deletes one favourite by its favourite id. On success the row is removed only if items still
     * holds it; if a refresh has already dropped it, indexOf gives -1 and the list, total and
     * toast stay unchanged. After a removal, the total drops by one and updateLoadState may fetch
     * more rows or reload.
     */
    private void cancelFavorite(final FaqFavoriteItemModel item) {
        ApiClient.createService(GootsApi.class).deleteFavorite(item.getItemBean().getFavorite_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                ToastHelper.showToastText("取消收藏失败，请稍后重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    int index = items.indexOf(item);

                    if (index > -1) {
                        updateTotal(favoriteModel.getTotal() - 1);

                        items.remove(index);
                        adapter.notifyDataSetChanged();

                        ToastHelper.showToastText("取消收藏成功");
                        
                        updateLoadState();
                    }
                } else {
                    ToastHelper.showToastText("取消收藏失败，请稍后重试。");
                }
            }
        });
    }

    private void batchCancelFavorite(final List<FaqFavoriteItemModel> itemList, List<String> idList) {
        showLoading();

        StringBuilder url = new StringBuilder();
        url.append("?");

        for (String id : idList) {
            url.append("favorite_id=");
            url.append(id);
            url.append("&");
        }

        if (TextUtils.isEmpty(url.toString())) {
            dismissLoading();
            ToastHelper.showToastText("取消收藏失败，请稍后重试。");
            return;
        }

        // The id list goes to the service in one call. On success, matching rows are removed, the
        // selection count goes to 0, and updateLoadState decides whether to fetch more rows.
        ApiClient.createService(GootsApi.class).batchDeleteFavorites(idList).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                ToastHelper.showToastText("取消收藏失败，请稍后重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();

                if (!response.isSuccessful()) {
                    ToastHelper.showToastText("取消收藏失败，请稍后重试。");
                    return;
                }
                
                // Equal sizes are taken to mean every loaded row was selected, so the list is
                // simply cleared. For example, 5 loaded and 5 selected clears the list, while 5
                // loaded and 2 selected removes two rows one by one, skipping any that indexOf no
                // longer finds.
                if (itemList.size() == items.size()) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    for (FaqFavoriteItemModel model : itemList) {
                        int index = items.indexOf(model);

                        if (index >= 0) {
                            items.remove(index);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }

                // The total drops by the number of rows requested, not the number actually found.
                // For example, a total of 12 with 5 deleted becomes 7.
                updateTotal(favoriteModel.getTotal() - itemList.size());

                updateSelectedCount(0);

                ToastHelper.showToastText("取消收藏成功");

                updateLoadState();
            }
        });
    }

    /**
     * Unpins by favourite id. On success it does not move the row locally; it reloads from offset
     * 0 so the server's order applies.
     */
    private void cancelTop(final FaqFavoriteItemModel item) {
        Map<String, String> map = new HashMap<>();
        map.put("favorite_id", item.getItemBean().getFavorite_id());

        ApiClient.createService(GootsApi.class).cancelTop(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastHelper.showToastText("取消置顶失败，请稍后重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    refreshData();

                    ToastHelper.showToastText("取消置顶成功");
                } else {
                    ToastHelper.showToastText("取消置顶失败，请稍后重试。");
                }
            }
        });
    }

    /**
     * Pins by favourite id. On success it marks the row pinned and moves it to the top locally,
     * without a reload. If items no longer holds the row, nothing changes.
     */
    private void setTop(final FaqFavoriteItemModel item) {
        Map<String, String> map = new HashMap<>();
        map.put("favorite_id", item.getItemBean().getFavorite_id());

        ApiClient.createService(GootsApi.class).topFavorite(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastHelper.showToastText("置顶失败，请稍后重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    int index = items.indexOf(item);

                    if (index > -1) {
                        item.setTop(true);

                        // Remove and then insert at 0. For example, pinning d in [a, b, c, d]
                        // gives [d, a, b, c].
                        items.remove(item);
                        items.add(0, item);

                        adapter.notifyDataSetChanged();

                        ToastHelper.showToastText("置顶成功");
                    }
                } else {
                    ToastHelper.showToastText("置顶失败，请稍后重试。");
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread; any posted RefreshEvent reloads the list from
     * offset 0 while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRefresh(RefreshEvent event) {
        refreshData();
    }

    /**
     * Hides the soft keyboard using the window token of the activity's decor view, so the fragment
     * must be attached when this runs.
     */
    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            manager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Course names come from CodeListUtils, and CodeDBManager maps each name to a code. That code
     * becomes the view tag and is the value later sent as course. The grid uses the same
     * four-column row and padding scheme as addTagFilters. A name with no code gets a null tag,
     * and clicks on that cell are ignored.
     */
    private void addCourseFilters() {
        List<String> courseList = CodeListUtils.getTypeListWithAll(mContext, "course_hss", R.array.screen_subject);

        if (courseList.size() > 0) {
            TableLayout.LayoutParams tableRowParams = null;
            TableRow tableRow = null;
            String courseName = null;
            String courseKey = null;

            final int courseCount = courseList.size();
            for (int i = 0; i < courseCount; i++) {
                courseName = courseList.get(i);
                courseKey = CodeDBManager.getManager().getCodeByName(courseName);

                int remainder = i % 4;

                if (remainder == 0) {
                    tableRow = new TableRow(getActivity());
                    tableRow.setWeightSum(4);

                    tableRowParams = new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    tableRowParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
                }

                TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.slp_favorite_filter_category_item, null);
                textView.setOnClickListener(courseFilterClickListener);
                textView.setText(courseName);
                textView.setTag(courseKey);

                // TextUtils.equals handles a null key, which never matches selectedCourse.
                if (TextUtils.equals(courseKey, selectedCourse)) {
                    textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                } else {
                    textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
                }

                // Names longer than four characters get the textsize_14 dimension.
                if (courseName.length() > 4) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_14));
                }

                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.size_32), 1.0f);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.size_4);

                tableRow.addView(textView, layoutParams);

                courseTextViews.add(textView);

                int resultDivide = 4 - remainder;

                // Fill the last row with empty cells so the items keep their width
                if (resultDivide == 1 || i == courseList.size() - 1) {
                    if (resultDivide != 1 && i == courseList.size() - 1) {
                        for (int index = 0; index < (resultDivide - 1); ++index) {
                            TextView emptyCell = new TextView(getActivity());
                            tableRow.addView(emptyCell, layoutParams);
                        }
                    }
                    courseFilterTable.addView(tableRow, tableRowParams);
                }
            }
        }
    }

    /**
     * Builds the tag grid from eight fixed string resources, starting with the all entry. The
     * displayed text itself is what the tag filter sends, except for 全部, which addTagFilters turns
     * into "".
     */
    private void addDefaultTagFilters() {
        List<String> shortcutList = new ArrayList<>();

        shortcutList.add(getActivity().getString(R.string.slp_faq_center_filter_all));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_yicuo));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_jingdian));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_tuozhan));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_jichu));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_zhongdeng));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_jiaonan));
        shortcutList.add(getActivity().getString(R.string.slp_favorites_tag_other));

        addTagFilters(shortcutList);
    }

    /**
     * Runs after deletions. With no rows left it reloads from scratch. With fewer rows than the
     * total it fetches the next page at the current size; for example, 3 loaded of 10 calls
     * loadFavorites(3). Otherwise it only refreshes the empty or content state.
     */
    private void updateLoadState() {
        int currentCount = items.size();
        int totalCount = favoriteModel.getTotal();

        if (currentCount == 0) {
            refreshData();
        } else if (currentCount < totalCount) {
            loadFavorites(items.size());
        } else {
            updateEmptyState();
        }
    }

    /**
     * Reacts only to the search IME action and trims the text. Submitting the same text as the
     * last search returns false, leaving the action unconsumed and making no request. New text
     * resets the selection state, stores the keyword and reloads; edit mode is kept.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = searchEdit.getText().toString().trim();

            if (TextUtils.equals(text, keyword)) {
                return false;
            }

            setSelectAll(false);
            updateSelectedCount(0);

            keyword = text;

            refreshData();

            return true;
        }

        return false;
    }

    /**
     * Clearing the box always reloads, even when the keyword was already empty.
     */
    private void onSearchCleared() {
        setSelectAll(false);
        updateSelectedCount(0);

        keyword = "";

        refreshData();
    }

    /**
     * Tapping the failure view retries with a full reload.
     */
    private void onLoadRetry(View v) {
        refreshData();
    }

    private void onFilterClick(View v) {
        showFilter();
    }

    /**
     * Ignores cells with a null tag. It checks every cell and highlights those whose tag equals
     * the clicked cell's tag. The clicked cell is always in courseTextViews, so it matches itself
     * and sets the pending selectedCourse. The model is not changed here.
     */
    private void onCourseFilterClick(View v) {
        String course = (String) v.getTag();

        if (course == null) {
            return;
        }

        for (TextView textView : courseTextViews) {
            if (course.equals(textView.getTag())) {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                selectedCourse = course;
            } else {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
            }
        }
    }

    /**
     * Same pattern for tags: it highlights matching cells and stores the pending selectedTag. A
     * cell tagged "" selects no tag filter.
     */
    private void onTagFilterClick(View v) {
        String tag = (String) v.getTag();

        if (tag == null) {
            return;
        }

        for (TextView textView : tagTextViews) {
            if (tag.equals(textView.getTag())) {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_checked);
                selectedTag = tag;
            } else {
                textView.setBackgroundResource(R.drawable.slp_favorite_filter_item_normal);
            }
        }
    }

    /**
     * Requests five rows from the given offset, adding course, favorite_type and keyword only when
     * they are non-empty. For example, a refresh asks for offset 0, and a load-more after 10 rows
     * asks for offset 10.
     */
    private void loadFavorites(int offset) {
        Map<String, String> query = new HashMap<>();
        query.put("offset", String.valueOf(offset));
        query.put("limit", "5");

        if (favoriteModel != null){
            if (!TextUtils.isEmpty(favoriteModel.getCourse())){
                query.put("course", favoriteModel.getCourse());
            }
            if (!TextUtils.isEmpty(favoriteModel.getTag())){
                query.put("favorite_type", favoriteModel.getTag());
            }
        }

        if (!TextUtils.isEmpty(keyword)) {
            query.put("keyword", keyword);
        }

        // Captured before the call so both callbacks can tell whether a refresh has started since.
        final int generation = loadGeneration;
        ApiClient.createService(GootsApi.class).getFaqFavorites("STUDENT", query).enqueue(new Callback<FaqFavoriteBean>() {
            @Override
            public void onFailure(Call<FaqFavoriteBean> call, Throwable t) {
                // Stale answers return before touching the loading views or the list.
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                ToastHelper.showToastText("加载数据失败，请稍后重试");
                // Ends the refresh or load-more indicator, whichever this request started, and
                // then shows the empty or content state.
                finishLoading(offset);
                updateEmptyState();
            }

            // Non-successful responses and empty bodies only end the loading indicators, and
            // the list stays as it was.
            @Override
            public void onResponse(Call<FaqFavoriteBean> call, Response<FaqFavoriteBean> response) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                if (response.isSuccessful() && response.body() != null){
                    onFavoritesLoaded(offset, response.body());
                } else {
                    finishLoading(offset);
                }
            }
        });
    }

    /**
     * Offset 0 always comes from a refresh; any other offset comes from load-more.
     */
    private void finishLoading(int offset) {
        if (offset == 0) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * Arguments are not used; the fragment reads everything it needs in its own lifecycle methods.
     */
    public static FAQFavoriteFragment newInstance(){
        return new FAQFavoriteFragment();
    }

    /**
     * Clears the rows at once, so the list is blank while loading. It increments loadGeneration
     * before calling loadFavorites so the new request captures the new value and any earlier
     * pending answers are dropped.
     */
    private void refreshData(){
        items.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        GootsLog.logErrorMessage("FAQFavoriteFragment refreshData 275");
        loadGeneration++;
        loadFavorites(0);
    }

    /**
     * For offset 0, it clears again, takes the total from the response, and resets the selection
     * if in edit mode, since the rows are replaced. New rows are inserted at offset, which assumes
     * items held exactly offset rows; for example, offset 5 with 3 new rows notifies positions 5
     * to 7.
     */
    private synchronized void onFavoritesLoaded(int offset, FaqFavoriteBean data) {
        if (data == null) {
            updateEmptyState();
            return;
        }

        if (offset == 0) {
            items.clear();
            adapter.notifyDataSetChanged();
            updateTotal(data.getTotal());
            if (favoriteModel.isEditMode()) {
                setSelectAll(false);
                updateSelectedCount(0);
            }
        }

        if (data.getItems() != null && data.getItems().size() > 0) {
            List<FaqFavoriteItemModel> itemModels = buildItemModels(data.getItems(), favoriteModel);
            items.addAll(itemModels);
            adapter.notifyItemRangeInserted(offset, itemModels.size());

            if (favoriteModel.isEditMode() && favoriteModel.isSelectedAll()){
                // New rows arrived already selected through buildItemModels, so the count becomes
                // the full loaded size.
                updateSelectedCount(items.size());
            }
        }

        if (offset == 0) {
            recyclerView.refreshComplete();
        } else {
            // Load-more stops once the loaded rows reach the total. For example, with a total of
            // 12, the third page brings items to 12 and turns on setNoMore.
            if (items.size() >= data.getTotal()){
                recyclerView.setNoMore(true);
            } else {
                recyclerView.loadMoreComplete();
            }
        }

        updateEmptyState();
    }

    /**
     * Public entry point that opens the filter panel and hides the keyboard.
     */
    public void showFilter() {
        setFilterVisible(true);
        hideKeyboard();
    }

    /**
     * Pairs with the register call in initData, so no events arrive after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.slp_favorite_fragment_faq_favorite;
    }

    /**
     * Registers for EventBus so that updateRefresh receives RefreshEvent.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    /**
     * favoriteModel is created before the adapter and before refreshData, since the listeners and
     * loadFavorites read it. The filter grids are built after the first load starts;
     * selectedCourse and selectedTag are still "" then, so only cells tagged "" start checked.
     */
    @Override
    public void initView() {
        searchEdit = mRootView.findViewById(R.id.et_search);
        courseText = mRootView.findViewById(R.id.tv_course);
        totalText = mRootView.findViewById(R.id.tv_total);
        batchEditText = mRootView.findViewById(R.id.tv_batch_edit);
        batchCompleteText = mRootView.findViewById(R.id.tv_batch_edit_complete);
        filterText = mRootView.findViewById(R.id.tv_filter);
        recyclerView = mRootView.findViewById(R.id.rv_faq_favorite);
        loadingView = mRootView.findViewById(R.id.loading_view);
        editModeLayout = mRootView.findViewById(R.id.ll_edit_mode);
        selectAllLayout = mRootView.findViewById(R.id.ll_select_all);
        selectAllImage = mRootView.findViewById(R.id.iv_select_all);
        selectedCountText = mRootView.findViewById(R.id.tv_selected_count);
        deleteText = mRootView.findViewById(R.id.tv_delete);
        showFilterLayout = mRootView.findViewById(R.id.ll_show_filter);
        LinearLayout courseFilterRootLayout = mRootView.findViewById(R.id.favorite_filter_root_layout);
        courseFilterTable = mRootView.findViewById(R.id.favorite_filter_layout);
        LinearLayout tagFilterRootLayout = mRootView.findViewById(R.id.favorite_filter_root_tag_layout);
        tagFilterTable = mRootView.findViewById(R.id.favorite_filter_tag_layout);
        filterResetText = mRootView.findViewById(R.id.tv_filter_reset);
        filterConfirmText = mRootView.findViewById(R.id.tv_filter_confirm);
        filterCancelView = mRootView.findViewById(R.id.view_filter_cancel);

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener((v, actionId, event) ->
                onSearchEditorAction(v, actionId, event));
        searchEdit.setmClearListener(() -> onSearchCleared());
        filterText.setOnClickListener(filterClickListener);
        loadingView.setFailureOnClickListener(v -> {onLoadRetry(v);});
        batchEditText.setOnClickListener(editModeClickListener);
        batchCompleteText.setOnClickListener(exitEditClickListener);
        selectAllLayout.setOnClickListener(selectAllClickListener);
        deleteText.setOnClickListener(deleteClickListener);
        filterResetText.setOnClickListener(resetFilterClickListener);
        filterConfirmText.setOnClickListener(confirmFilterClickListener);
        filterCancelView.setOnClickListener(cancelFilterClickListener);

        favoriteModel = new FaqFavoriteModel();

        adapter = new FaqFavoriteAdapter(getActivity(), items);
        adapter.setOnItemActionListener(adapterListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        // A pull reloads from offset 0, and load-more uses the current row count as the offset.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadFavorites(items.size());
            }
        });

        refreshData();

        addCourseFilters();
        addDefaultTagFilters();
    }

    @Override
    public void initEvent() {

    }

    /**
     * An empty marker event; posting an instance on the default EventBus makes a registered
     * fragment reload its list.
     */
    public static class RefreshEvent {

    }
}
