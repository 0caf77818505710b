/*
 * Shows a lesson test as a list of questions, lets the student pick answers and submit them, and
 * shows saved answers read-only once the test is finished. onCreate reads the lesson id, paper id
 * and finished flag from the intent, then initViews binds the adapter to the shared questions list
 * and calls loadQuestions. When questions arrive and the test is finished, loadStudentAnswers
 * fetches the saved answers and applyStudentAnswers marks the matching choices on those same
 * question objects, after which the screen turns read-only. A successful submit sets RESULT_OK,
 * locks the screen and reloads the saved answers through the same path.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestItemAnswerBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestItemChoicesBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestItemsBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestQuestionBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestStudentAnswerBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.api.DiscussionApi;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SerialItemTestActivity extends BaseActivity {
	private LoadingView loadingView;
	private RecyclerView recyclerView;
	private TextView tipsView;
	private TextView submitView;
	private SerialItemTestAdapter adapter;
	/**
	 * The adapter holds this same list object, so rows appear by adding here and calling
	 * notifyDataSetChanged. The constructor creates it so it is non-null before initViews builds
	 * the adapter.
	 */
	private List<SerialItemTestQuestionBean> questions;
	private long serialLessonId, examPaperId;
	private boolean isFinished;

	public SerialItemTestActivity() {
		super();
		this.questions = new ArrayList<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serial_item_test);
		// Missing extras fall back to 0 and false. A false flag leaves the answers editable and
		// the submit button visible.
		serialLessonId = getIntent().getLongExtra("serial_lesson_id", 0);
		examPaperId = getIntent().getLongExtra("serial_lesson_test_id", 0);
		isFinished = getIntent().getBooleanExtra("serial_lesson_test_is_finished", false);
		initViews();
	}

	private void loadQuestions() {
		Map<String, Object> params = new HashMap<>();
		params.put("exam_paper_id", examPaperId);
		params.put("serial_lesson_id", serialLessonId);
		ApiClient.create(DiscussionApi.class).fetchQuestions(params)
				.enqueue(new Callback<GootsBaseResult<SerialItemTestQuestionBean>>() {
					@Override
					public void onFailure(Call<GootsBaseResult<SerialItemTestQuestionBean>> call, Throwable t) {
						loadingView.showState(LoadingView.STATE_EMPTY);
					}

					@Override
					public void onResponse(Call<GootsBaseResult<SerialItemTestQuestionBean>> call,
							Response<GootsBaseResult<SerialItemTestQuestionBean>> response) {
						if (response.isSuccessful() && response.body() != null
								&& response.body().getItems() != null) {
							// Appends rather than replaces, so each call adds the returned items
							// to whatever questions already holds.
							questions.addAll(response.body().getItems());
							adapter.notifyDataSetChanged();
							// If the item list comes back empty, the loading view is left in its
							// current state.
							if (questions.size() > 0) {
								loadingView.showContent();
							}
							// Saved answers are fetched only after the questions are in the list,
							// because applyStudentAnswers matches answers against that list.
							if(isFinished){
								loadStudentAnswers();
							}
						} else {
							loadingView.showState(LoadingView.STATE_EMPTY);
						}
					}
				});
	}

	private void loadStudentAnswers() {
		Map<String, Object> params = new HashMap<>();
		params.put("serial_lesson_id", serialLessonId);
		params.put("exam_paper_id", examPaperId);
		ApiClient.createService(CoachClaimApi.class).fetchStudentAnswers(params).enqueue(new Callback<List<SerialItemTestStudentAnswerBean>>() {
			@Override
			public void onResponse(Call<List<SerialItemTestStudentAnswerBean>> call,
								   Response<List<SerialItemTestStudentAnswerBean>> response) {
				// A failed call or a null body leaves the screen editable with submit still shown.
				if(response.isSuccessful()&&response.body()!=null){
					applyStudentAnswers(response.body());
					hideTipsAndSubmit();
				}
			}

			@Override
			public void onFailure(Call<List<SerialItemTestStudentAnswerBean>> call, Throwable t) {

			}
		});
	}

	private void initViews() {
		recyclerView = findViewById(R.id.rv_questions);
		loadingView = findViewById(R.id.loading_view);
		tipsView = findViewById(R.id.tv_tips);
		submitView = findViewById(R.id.tv_submit);
		adapter = new SerialItemTestAdapter(context, questions);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		loadingView.setFailureOnClickListener(this::onRetryClick);
		submitView.setOnClickListener(this::onSubmitClick);
		loadQuestions();
	}

	private void onRetryClick(View v) {
		loadQuestions();
	}

	private void onSubmitClick(View v) {
		List<SerialItemTestItemAnswerBean> answers = new ArrayList<>();
		for (SerialItemTestQuestionBean question : questions) {
			// Every item of every question yields one answer bean, even when nothing is selected.
			// In that case the content is the JSON of an empty list.
			for (SerialItemTestItemsBean item : question.getItems()) {
				List<String> answerList = new ArrayList<>();
				if (item.getChoices() != null && item.getChoices().size() > 0) {
					// Choice items send the identifiers of the selected choices, and judgment
					// items send the selected choice's content text. Any other type, or an item
					// without choices, sends an empty list.
					if (item.getType().equals("single_choice")
							|| item.getType().equals("multiple_choice")) {
						for (SerialItemTestItemChoicesBean choice : item.getChoices()) {
							if (choice.isSelected()) {
								answerList.add(choice.getIdentifier());
							}
						}
					} else if (item.getType().equals("judgment")) {
						for (SerialItemTestItemChoicesBean choice : item.getChoices()) {
							if (choice.isSelected()) {
								answerList.add(choice.getContent());
							}
						}
					}
				}
				SerialItemTestItemAnswerBean answerBean = new SerialItemTestItemAnswerBean();
				// The bean carries the question id, not an item id, so a question with two items
				// produces two beans with the same id.
				answerBean.setQuestionId(question.getQuestionId());
				// Example: with identifiers A and C selected, the content becomes a JSON array
				// holding "A" and "C".
				answerBean.setContent(JsonUtils2.toJson(answerList));
				answers.add(answerBean);
			}
		}
		submitAnswers(answers);
	}

	/**
	 * For each saved answer with a non-empty question id, scans every question with that id and
	 * parses the answer content as a JSON list of strings. Items with no choices, or whose answer
	 * is empty or parses to an empty list, get setAnswered(false).
	 */
	private void applyStudentAnswers(List<SerialItemTestStudentAnswerBean> answers) {
		for (SerialItemTestStudentAnswerBean studentAnswer : answers) {
			String questionId = studentAnswer.getQuestionId();
			if(TextUtils.isEmpty(questionId)){
				continue;
			}
			for (SerialItemTestQuestionBean question : questions) {
				if(!TextUtils.equals(questionId, question.getQuestionId())){
					continue;
				}
				List<SerialItemTestItemsBean> itemBeans = question.getItems();
				if(itemBeans == null || itemBeans.isEmpty()){
					continue;
				}
				for (SerialItemTestItemsBean item : itemBeans) {
					List<SerialItemTestItemChoicesBean> choiceBeans = item.getChoices();
					if(choiceBeans == null || choiceBeans.isEmpty()){
						item.setAnswered(false);
						continue;
					}
					String answer = studentAnswer.getContent();
					if(TextUtils.isEmpty(answer)){
						item.setAnswered(false);
						continue;
					}
					Gson gson = new Gson();
					// This parses the same JSON string array that onSubmitClick writes.
					List<String> answerList = gson.fromJson(answer, new TypeToken<List<String>>(){}.getType());
					if(answerList == null || answerList.isEmpty()){
						item.setAnswered(false);
					}else {
						String type = item.getType();
						// Each choice is compared against the answer values. For single_choice the
						// inner loop breaks after the first value, so only the first value is ever
						// checked. Example: with values B and C, single_choice marks only choice
						// B, while multiple_choice marks both B and C.
						for (SerialItemTestItemChoicesBean choice : choiceBeans) {
							for(String value : answerList){
								if (type.equals("single_choice")
										|| type.equals("multiple_choice")) {
									if (TextUtils.equals(value, choice.getIdentifier())) {
										choice.setSelected(true);
									}
									if(type.equals("single_choice")){
										break;
									}
								} else if (type.equals("judgment")) {
									// Judgment uses contains, not equality, and sets setTrueChoice
									// instead of setSelected. A value marks a choice when the
									// choice's non-empty content is a substring of that value.
									if(!TextUtils.isEmpty(choice.getContent())){
										if(value.contains(choice.getContent())){
											choice.setTrueChoice(true);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Called both after saved answers are applied and after a successful submit, so the finished
	 * state looks the same either way.
	 */
	private void hideTipsAndSubmit(){
		tipsView.setVisibility(View.GONE);
		submitView.setVisibility(View.GONE);
		adapter.setReadOnly(true);
	}

	private void submitAnswers(List<SerialItemTestItemAnswerBean> answers) {
		Map<String, Object> params = new HashMap<>();
		params.put("serial_lesson_id", serialLessonId);
		params.put("exam_paper_id", examPaperId);
		// The submission counts as successful only when the HTTP call succeeds and the body is
		// true. A false body shows the same failure toast as a network error.
		ApiClient.createService(CoachClaimApi.class).saveAnswers(params, answers).enqueue(new Callback<Boolean>() {
			@Override
			public void onFailure(Call<Boolean> call, Throwable t) {
				ToastUtils.show("答案提交失败");
			}

			@Override
			public void onResponse(Call<Boolean> call, Response<Boolean> response) {
				if (response.isSuccessful()
						&& response.body() != null && response.body()) {
					// RESULT_OK tells the caller the test was submitted. This screen switches to
					// read-only and the saved answers are then reloaded.
					setResult(RESULT_OK);
					hideTipsAndSubmit();
					loadStudentAnswers();
				} else {
					ToastUtils.show("答案提交失败");
				}
			}
		});
	}
}
