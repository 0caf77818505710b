/*
 * Shows and manages the discussion thread for one resource: a paged list of top-level comments,
 * each of which can expand its nested replies, plus creating and deleting comments and replies
 * through GootsApi. The resourceId comes from the arguments set by newInstance, and comment loads
 * stop early without it. initView builds the list and requests the first page; scrolling near the
 * bottom requests further pages of five. Adapter callbacks go to reply loading, the delete dialogs
 * or the host's ReplyClickListener. Every network callback edits the shared replies list that the
 * adapter renders, and lastRequestTimes throttles repeated actions per key.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MicroCourseDetailDiscussFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private MicroReplyAdapter adapter;

	/**
	 * Backs the adapter directly, so every change here must be followed by an adapter notify call;
	 * each entry is a top-level comment carrying its own reply list.
	 */
	private List<MicroReplyBean> replies = new ArrayList<>();

	/**
	 * Receives taps on both whole comments and individual replies, so the host can start composing
	 * a reply to the tapped item; null is allowed and taps are then ignored.
	 */
	private ReplyClickListener listener;

	public interface ReplyClickListener {
		void onReplyClick(MicroReplyBean reply);
	}

	private String resourceId;
	/**
	 * Holds the last accepted time per throttle key: DELETE_KEY, LOAD_MORE_KEY, or
	 * COMMENT_KEY_PREFIX plus a comment id.
	 */
	private Map<String, Long> lastRequestTimes = new HashMap<>();

	public static String DELETE_KEY = "discuss_delete";
	public static String COMMENT_KEY_PREFIX = "discuss_comment_";
	public static String LOAD_MORE_KEY = "discuss_comment_load_more";
	/**
	 * Stays -1 until the first successful response; since any list size is at least -1, a
	 * load-more before then returns without requesting.
	 */
	private int totalCount = -1;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_micro_course_discuss;
	}

	public void setListener(ReplyClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void initData(Bundle bundle) {
		if (getArguments() != null) {
			resourceId = getArguments().getString("resourceId");
		}
	}

	@Override
	public void initView() {

		recyclerView = rootView.findViewById(R.id.recycler_view);

		// 设置RecyclerView
		LinearLayoutManager manager = new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		adapter = new MicroReplyAdapter(getActivity(), replies,
				new MicroReplyAdapter.MicroReplyListener() {
					@Override
					public void onReplyExpanded(int position, int commentId) {
						loadReplies(position, commentId);
					}

					@Override
					public void onReplyClicked(MicroReplyBean reply) {
						if (listener != null) listener.onReplyClick(reply);
					}

					@Override
					public void onReplyLongClicked(MicroReplyBean target, MicroReplyBean reply) {
						showDeleteSubReplyDialog(target, reply);
					}

					@Override
					public void onItemClicked(MicroReplyBean reply) {
						if (listener != null) listener.onReplyClick(reply);
					}

					@Override
					public void onItemLongClicked(MicroReplyBean reply) {
						showDeleteReplyDialog(reply);
					}
				});
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView,
			                       int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int itemCount = recyclerView.getAdapter().getItemCount();
				// 计算最后一个可见item的位置
				int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
				// Fires when the last visible position is within the final two items, e.g. with 5
				// items a last visible index of 3 qualifies. The 1-second throttle stops a burst
				// of scroll events from sending duplicate page requests.
				if (lastVisibleItemPosition >= itemCount - 2 && !isThrottled(LOAD_MORE_KEY, 1000)) {
					// 到达列表底部，自动加载更多
					loadComments(-1, true);
				}

			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
			                                 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		// Initial page: offset 0, replacing whatever the list holds.
		loadComments(-1, false);
	}

	@Override
	public void initListeners() {

	}

	private void updateEmptyView() {
		// An empty result hides the list entirely rather than showing a placeholder here.
		recyclerView.setVisibility(replies.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteReplyDialog(MicroReplyBean target) {
		// Both delete dialogs share DELETE_KEY, so opening either one blocks the other for one
		// second.
		if (isThrottled(DELETE_KEY, 1000)) return;

		DialogUtils.showTwoButtonDialog(context, "确定删除当前评论？", v -> {
			onDeleteReplyConfirmed(target, v);
		}).show();
	}

	private void onDeleteReplyConfirmed(MicroReplyBean target, View v) {
		// The dialog callback runs for either button; only the confirm button triggers the delete.
		if (v.getId() == R.id.confirm) {
			deleteReply(target);
		}
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteSubReplyDialog(MicroReplyBean target, MicroReplyBean reply) {
		if (isThrottled(DELETE_KEY, 1000)) return;

		DialogUtils.showTwoButtonDialog(context, "确定删除当前回复？", v -> {
			onDeleteSubReplyConfirmed(target, reply, v);
		}).show();
	}

	/**
	 * The first argument is the parent comment and the second the reply to remove, passed on in
	 * that order.
	 */
	private void onDeleteSubReplyConfirmed(MicroReplyBean dialog, MicroReplyBean target, View v) {
		if (v.getId() == R.id.confirm) {
			deleteSubReply(dialog, target);
		}
	}

	/**
	 * 防抖方法
	 *
	 * @return true-已触发防抖操作，false-未触发防抖
	 */
	public boolean isThrottled(String key, long limitTime) {
		try {
			if (lastRequestTimes == null) {
				lastRequestTimes = new HashMap<>();
			}
			// A throttled call does not refresh the timestamp, so the window counts from the last
			// accepted call: with a limit of 1000, a call accepted at 0 blocks one at 600, and a
			// call at 1100 is accepted and becomes the new start.
			if (lastRequestTimes.containsKey(key) && System.currentTimeMillis() - lastRequestTimes.get(key) < limitTime) {
				return true;
			}
			lastRequestTimes.put(key, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A positive commentId means a comment was just created and should be inserted; -1 means an
	 * ordinary page load.
	 */
	private void loadComments(int commentId, boolean isLoadMore) {
		if (TextUtils.isEmpty(resourceId)) return;

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("module", "resource");
		parameters.put("target_id", resourceId);
		if (isLoadMore) {
			// Paging stops once everything is loaded, e.g. total 12 with 10 held requests offset
			// 10 and gets the last 2.
			if (replies.size() >= totalCount) {
				return;
			}
			parameters.put("offset", replies.size());
		} else {
			parameters.put("offset", 0);
		}
		parameters.put("limit", 5);
		ApiClient.create(GootsApi.class)
				.getMicroComments(parameters)
				.enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
					@Override
					public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
						if (response.isSuccessful() && response.body() != null) {
							totalCount = response.body().getTotal();
							List<MicroReplyBean> list = response.body().getItems();
							// The new comment is looked up in a fresh first page and inserted at
							// the top without clearing; if it is not among those five items,
							// nothing is inserted.
							if (commentId > 0) {
								MicroReplyBean created = null;
								for (int index = 0; index < list.size(); index++) {
									if (list.get(index).getId() == commentId) {
										created = list.get(index);
										break;
									}
								}
								if (created != null) {
									replies.add(0, created);
									adapter.notifyItemInserted(0);
								}
							} else {
								// A refresh clears before adding; a load-more only appends after
								// the existing items.
								if (!isLoadMore) {
									replies.clear();
									adapter.notifyDataSetChanged();
								}
								replies.addAll(response.body().getItems());
								adapter.notifyDataSetChanged();
							}
						}

						// Runs on unsuccessful responses too, so visibility always matches the
						// list.
						updateEmptyView();
					}

					@Override
					public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {
						updateEmptyView();
					}
				});
	}

	private void loadReplies(int position, int commentId) {
		String replyKey = COMMENT_KEY_PREFIX + commentId;
		// Throttles per comment for two minutes, so collapsing and re-expanding a comment reuses
		// the replies already loaded; the failure path clears the key to allow an immediate retry.
		if (isThrottled(replyKey, 2 * 60 * 1000)) return;

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("comment_id", commentId);
		// A very large limit fetches all replies in a single request.
		parameters.put("limit", 10000);
		ApiClient.create(GootsApi.class)
				.getMicroReplies(parameters)
				.enqueue(new Callback<GootsBaseResult<MicroReplyBean>>() {
					@Override
					public void onResponse(Call<GootsBaseResult<MicroReplyBean>> call, Response<GootsBaseResult<MicroReplyBean>> response) {
						if (response.isSuccessful() && response.body() != null) {
							int index = -1;
							// The position argument is not used; the comment is found again by id
							// because the list may have shifted while the request was in flight.
							for (int i = 0; i < replies.size(); i++) {
								if (replies.get(i).getId() == commentId) {
									index = i;
									break;
								}
							}
							if (index < 0) {
								return;
							}
							// Existing replies are cleared so the fetched list replaces rather
							// than duplicates them, and the count is then set from the new size.
							if (replies.get(index).getReplyList().size() > 0) {
								replies.get(index).getReplyList().clear();
								replies.get(index).setReplyCount(0);
							}
							replies.get(index).getReplyList().addAll(response.body().getItems());
							replies.get(index).setReplyCount(replies.get(index).getReplyList().size());
							adapter.notifyItemChanged(index);
						}
					}

					@Override
					public void onFailure(Call<GootsBaseResult<MicroReplyBean>> call, Throwable t) {
						lastRequestTimes.remove(replyKey);
					}
				});
	}

	/**
	 * 删除回复
	 */
	private void deleteReply(MicroReplyBean comment) {
		ApiClient.create(GootsApi.class)
				.deleteComment("STUDENT", comment.getId())
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (response.isSuccessful()) {
							// Removes only the first entry whose id matches, then notifies that
							// single position.
							for (int i = 0; i < replies.size(); i++) {
								if (comment.getId() == replies.get(i).getId()) {
									replies.remove(i);
									adapter.notifyItemRemoved(i);
									break;
								}
							}
						}
						updateEmptyView();
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						updateEmptyView();
					}
				});
	}

	/**
	 * 删除子回复
	 */
	private void deleteSubReply(MicroReplyBean target, MicroReplyBean reply) {
		ApiClient.create(GootsApi.class)
				.deleteReply("STUDENT", reply.getId())
				.enqueue(new Callback<ResponseBody>() {

					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						// This path also requires a non-null body before updating the list.
						if (response.isSuccessful() && response.body() != null) {
							for (int index = 0; index < replies.size(); index++) {
								if (target.getId() == replies.get(index).getId()) {
									// If the parent's reply list is empty, the removed reply is
									// not held locally, so the replies are reloaded instead,
									// subject to that comment's throttle.
									if (replies.get(index).getReplyList().size() > 0) {
										for (int i = 0; i < replies.get(index).getReplyList().size(); i++) {
											if (reply.getId() == replies.get(index).getReplyList().get(i).getId()) {
												replies.get(index).getReplyList().remove(i);
												replies.get(index).setReplyCount(replies.get(index).getReplyList().size());
												adapter.notifyItemChanged(index);
												break;
											}
										}
									} else {
										loadReplies(index, target.getId());
									}
									break;
								}
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {

					}
				});
	}

	/**
	 * 发送回复,评论针对commentId，当对评论进行回复时，评论包含Id,此时针对回复进行回复，回复包含commentId
	 */
	public void sendReply(String content, MicroReplyBean target) {
		// A null target creates a new top-level comment; otherwise the content is sent as a reply
		// to the target.
		Map<String, Object> parameters = new HashMap<>();
		if (target == null) {
			parameters.put("content", content);
			parameters.put("module", "resource");
			parameters.put("target_id", resourceId);
			ApiClient.create(GootsApi.class)
					.createComment(parameters)
					.enqueue(new Callback<MicroReplyBean>() {
						@Override
						public void onResponse(Call<MicroReplyBean> call, Response<MicroReplyBean> response) {
							if (response.isSuccessful() && response.body() != null) {
								loadComments(response.body().getId(), false);
							}
						}

						@Override
						public void onFailure(Call<MicroReplyBean> call, Throwable t) {

						}
					});
		} else {
			// An empty commentId marks the target as a top-level comment, so its own id serves as
			// both comment_id and target_reply_id; for a reply, comment_id comes from its parent.
			if (TextUtils.isEmpty(target.getCommentId())) {// 评论
				parameters.put("comment_id", target.getId());
				parameters.put("target_reply_id", target.getId());
				parameters.put("target_user_id", target.getUserId());
			} else {// 回复
				parameters.put("comment_id", target.getCommentId());
				parameters.put("target_reply_id", target.getId());
				parameters.put("target_user_id", target.getUserId());
			}
			parameters.put("content", content);
			ApiClient.create(GootsApi.class)
					.createReply(parameters)
					.enqueue(new Callback<MicroReplyBean>() {
						@Override
						public void onResponse(Call<MicroReplyBean> call, Response<MicroReplyBean> response) {
							if (response.isSuccessful() && response.body() != null) {
								MicroReplyBean reply = response.body();
								try {
									// The returned reply names its parent comment as a string; if
									// parsing fails, the exception is logged and nothing is
									// refreshed.
									int id = Integer.parseInt(reply.getCommentId());
									for (int index = 0; index < replies.size(); index++) {
										if (replies.get(index).getId() == id) {
											replies.get(index).setOpenReply(true);
											// Resetting the timestamp to 0 puts the key outside
											// the two-minute window, so the following loadReplies
											// is not throttled and shows the new reply.
											lastRequestTimes.put(COMMENT_KEY_PREFIX + id, 0L);
											loadReplies(index, id);
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Call<MicroReplyBean> call, Throwable t) {
						}
					});
		}
	}

	/**
	 * The id is stored in the arguments so that initData can read it back.
	 */
	public static MicroCourseDetailDiscussFragment newInstance(String resourceId) {
		MicroCourseDetailDiscussFragment fragment = new MicroCourseDetailDiscussFragment();
		Bundle bundle = new Bundle();
		bundle.putString("resourceId", resourceId);
		fragment.setArguments(bundle);
		return fragment;
	}
}
