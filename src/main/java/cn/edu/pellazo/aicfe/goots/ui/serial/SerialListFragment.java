/*
 * Shows a paged list of lessons filtered by course, status and keyword, with pull-to-refresh and
 * load-more. Filter setters and refresh go through reload, which resets offset to 0 and bumps
 * requestSeq before requesting. Load-more requests from the current offset. A response is applied
 * only if its captured seq and offset still match the fragment's fields, so replies to superseded
 * requests are dropped. A first page clears the list, items are appended, and offset becomes the
 * list size. The list type given to newInstance picks the endpoint, and each reply or failure ends
 * in finishLoading.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.router.CoachClaimRouter;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SerialListFragment extends BaseFragment {
	public static final String LIST_TYPE_ALL = "serial_list_all";
	private TextView searchEdit;
	private ImageView searchDelImg;
	private RelativeLayout searchLayout;
	private XRecyclerView recyclerView;
	private RefreshHandler handler;
	private LoadingView loadingView;
	private SerialListAdapter adapter;
	/**
	 * offset counts the lessons already loaded and is where the next page starts. limit is the
	 * page size.
	 */
	private int offset = 0, limit = 10;
	private String courseName = "", statusName = "";
	private List<SerialLessonBean> lessons = new ArrayList<>();
	private long lastRefreshTime = 0, lastLoadMoreTime = 0;
	private String listType = LIST_TYPE_ALL;
	private String keyword = "";
	/**
	 * Bumped by reload. Callbacks that captured an older value ignore their response.
	 */
	private int requestSeq = 0;

	/**
	 * Stops both spinners, then shows the content, or the empty state when no lessons are loaded.
	 */
	private void finishLoading(){
		if(loadingView == null){
			return;
		}
		recyclerView.refreshComplete();
		recyclerView.loadMoreComplete();
		if(lessons != null && !lessons.isEmpty()){
			loadingView.showContent();
		}else {
			loadingView.showState(LoadingView.STATE_EMPTY, R.string.no_data_tip);
		}
	}

	private void loadAllLessons(){
		// These snapshots let the callback tell whether it is still current. Example: a load-more
		// at offset 10, followed by a reload, sets offset to 0 and bumps seq, so the late page-10
		// reply fails both checks.
		final int requestOffset = offset;
		final int seq = requestSeq;
		final HashMap<String, Object> params = new HashMap<>();
		params.put("offset", offset);
		params.put("limit", limit);
		if (!TextUtils.isEmpty(courseName)) {
			// The course label is translated to a code. It is sent only when the lookup returns a
			// non-empty code that differs from the label itself.
			String code = CodeDBManager.getManager().getCodeByName(courseName);
			if (!TextUtils.isEmpty(code) && !code.equals(courseName)) {
				params.put("course", CodeDBManager.getManager().getCodeByName(courseName));
			}
		}
		if (!TextUtils.isEmpty(statusName)) {
			// Status labels map to codes 1, 2 and 3. Any other label sends no status parameter.
			if (TextUtils.equals(statusName, "未开始")) {
				params.put("status", "1");
			} else if (TextUtils.equals(statusName, "进行中")) {
				params.put("status", "2");
			} else if (TextUtils.equals(statusName, "已完成")) {
				params.put("status", "3");
			}
		}
		if(!TextUtils.isEmpty(keyword)){
			params.put("keyword", keyword);
		}

		ApiClient.createService(CoachClaimApi.class).fetchLessons(params).enqueue(new Callback<GootsBaseResult<SerialLessonBean>>() {
			@Override
			public void onResponse(Call<GootsBaseResult<SerialLessonBean>> call,
								   Response<GootsBaseResult<SerialLessonBean>> response) {
				if(seq == requestSeq && requestOffset == offset
						&& response.isSuccessful()
						&& response.body() != null){
					// An offset of 0 marks the first page of a reload, so the old rows are cleared
					// before new ones are appended.
					if(offset == 0){
						lessons.clear();
						adapter.notifyDataSetChanged();
					}
					if(response.body().getItems() != null
							&& response.body().getItems().size() > 0){
						lessons.addAll(response.body().getItems());
						adapter.notifyDataSetChanged();
						// offset moves only when items arrive. An empty page leaves it unchanged,
						// so the next load-more asks for the same offset again.
						offset = lessons.size();
					}
				}
				// This runs for dropped replies too, so a reply that is no longer current still
				// stops the spinners.
				finishLoading();
			}

			@Override
			public void onFailure(Call<GootsBaseResult<SerialLessonBean>> call, Throwable t) {
				finishLoading();
			}
		});
	}

	/**
	 * Same paging, filters and staleness checks as loadAllLessons, but calls fetchLessonsByType.
	 * It is used whenever listType is not LIST_TYPE_ALL.
	 */
	private void loadStudentLessons(){
		final int requestOffset = offset;
		final int seq = requestSeq;
		final HashMap<String, Object> params = new HashMap<>();
		params.put("offset", offset);
		params.put("limit", limit);
		if (!TextUtils.isEmpty(courseName)) {
			String code = CodeDBManager.getManager().getCodeByName(courseName);
			if (!TextUtils.isEmpty(code) && !code.equals(courseName)) {
				params.put("course", CodeDBManager.getManager().getCodeByName(courseName));
			}
		}
		if (!TextUtils.isEmpty(statusName)) {
			if (TextUtils.equals(statusName, "未开始")) {
				params.put("status", "1");
			} else if (TextUtils.equals(statusName, "进行中")) {
				params.put("status", "2");
			} else if (TextUtils.equals(statusName, "已完成")) {
				params.put("status", "3");
			}
		}
		if(!TextUtils.isEmpty(keyword)){
			params.put("keyword", keyword);
		}

		ApiClient.createService(CoachClaimApi.class).fetchLessonsByType(params).enqueue(new Callback<GootsBaseResult<SerialLessonBean>>() {
			@Override
			public void onResponse(Call<GootsBaseResult<SerialLessonBean>> call,
								   Response<GootsBaseResult<SerialLessonBean>> response) {
				if(seq == requestSeq && requestOffset == offset
						&& response.isSuccessful() && response.body() != null){
					if(offset == 0){
						lessons.clear();
						adapter.notifyDataSetChanged();
					}

					if(response.body().getItems() != null
							&& response.body().getItems().size() > 0){
						lessons.addAll(response.body().getItems());
						adapter.notifyDataSetChanged();
						offset = lessons.size();
					}
				}
				finishLoading();
			}

			@Override
			public void onFailure(Call<GootsBaseResult<SerialLessonBean>> call, Throwable t) {
				finishLoading();
			}
		});
	}

	/**
	 * The type is stored in the arguments and read back in initParams.
	 */
	public static SerialListFragment newInstance(String type){
		SerialListFragment fragment = new SerialListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("serial_list_type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void onSearchClearClick(View v) {
		clearSearch();
	}

	private void onSearchClick(View v) {
		// Request code 11 is the one onActivityResult checks for.
		SearchActivity.startSearch(activity, 11);
	}

	private void onLessonClick(int position, SerialLessonBean bean){
		CoachClaimRouter.openSerialLesson(activity, String.valueOf(bean.getId()));
	}

	/**
	 * Clearing the keyword also reloads from the first page.
	 */
	public void clearSearch() {
		searchEdit.setText("");
		searchDelImg.setVisibility(View.GONE);
		setKeyword("");
	}

	public void reload(){
		this.offset = 0;
		requestSeq++;
		if(TextUtils.equals(listType, LIST_TYPE_ALL)){
			loadAllLessons();
		}else {
			loadStudentLessons();
		}
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
		reload();
	}

	public void setStatusFilter(String status){
		this.statusName = status;
		reload();
	}

	public void setCourseFilter(String course){
		this.courseName = course;
		reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results with request code 11 are handled. A null data intent throws inside the
		// try and is only logged.
		if (resultCode != Activity.RESULT_OK) return;
		if (requestCode == 11) {
			try {
				String search_key = data.getStringExtra("search_key_word");
				if (!TextUtils.isEmpty(search_key)) {
					searchDelImg.setVisibility(View.VISIBLE);
				} else {
					searchDelImg.setVisibility(View.GONE);
				}
				// The box shows the keyword and the delete icon appears only when it is non-empty,
				// then the list reloads with that keyword.
				searchEdit.setText(search_key);
				setKeyword(search_key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending delayed spinner-stop messages are removed here, so none are handled after the
		// fragment is destroyed.
		if(handler != null){
			handler.removeMessages(RefreshHandler.REFRESH_COMPLETE);
			handler.removeMessages(RefreshHandler.LOAD_MORE_COMPLETE);
			handler = null;
		}
	}

	@Override
	public void initParams(Bundle savedInstanceState) {
		if(getArguments() != null){
			// Without arguments the type stays LIST_TYPE_ALL. Arguments without the key give null,
			// which does not equal LIST_TYPE_ALL, so the by-type endpoint is used.
			this.listType = getArguments().getString("serial_list_type");
		}
	}

	// 控件初始化
	@Override
	public void initView() {
		handler = new RefreshHandler(this);
		//搜索栏
		searchEdit = rootView.findViewById(R.id.search_edit);
		searchDelImg = rootView.findViewById(R.id.search_del_img);
		searchDelImg.setOnClickListener(this::onSearchClearClick);
		//搜索栏
		searchLayout = rootView.findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(this::onSearchClick);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		loadingView = rootView.findViewById(R.id.loading_view);

		//设置刷新和加载更多的样式
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLaodingMoreProgressStyle(7);
		//是否打开下拉刷新功能
		recyclerView.setPullRefreshEnabled(true);
		//是否打开上滑加载功能
		recyclerView.setLoadingMoreEnabled(true);
		// 设置刷新与加载更多的监听
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
			@Override
			public void onRefresh() {
				long nowTime = System.currentTimeMillis();
				// A refresh within MyApplication.connectTimeoutMs of the last one is ignored. Only
				// the spinner is stopped after TIME_DELAY (500 ms).
				if (nowTime - lastRefreshTime < MyApplication.connectTimeoutMs) {
					handler.sendEmptyMessageDelayed(RefreshHandler.REFRESH_COMPLETE, RefreshHandler.TIME_DELAY);
				} else {
					lastRefreshTime = nowTime;
					reload();
				}
			}

			@Override
			public void onLoadMore() {
				long nowTime = System.currentTimeMillis();
				// A load-more within readTimeoutMs of the last one shows a toast and only stops
				// the spinner. Otherwise it continues from the current offset without bumping
				// requestSeq.
				if (nowTime - lastLoadMoreTime < MyApplication.readTimeoutMs) {
					ToastUtils.show(R.string.load_more_fast);
					handler.sendEmptyMessageDelayed(RefreshHandler.LOAD_MORE_COMPLETE, RefreshHandler.TIME_DELAY);
				} else {
					lastLoadMoreTime = nowTime;
					if (TextUtils.equals(listType, LIST_TYPE_ALL)){
						loadAllLessons();
					}else {
						loadStudentLessons();
					}
				}
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
		adapter = new SerialListAdapter(context, lessons, this::onLessonClick);
		recyclerView.setAdapter(adapter);
	}

	// 加载数据
	@Override
	public void initData() {
		// The first load always starts from offset 0 through reload.
		reload();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_serial_list;
	}

	/**
	 * Only stops the recycler spinners. REFRESH_COMPLETE ends the refresh spinner, and any other
	 * message ends the load-more spinner.
	 */
	@SuppressLint("HandlerLeak")
	class RefreshHandler extends Handler {
		private static final int REFRESH_COMPLETE = 1001;
		private static final int LOAD_MORE_COMPLETE = 1002;
		private static final int TIME_DELAY = 500;

		public RefreshHandler(BaseFragment fragment) {
			new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH_COMPLETE) {
				recyclerView.refreshComplete();
			} else {
				recyclerView.loadMoreComplete();
			}
		}
	}
}
