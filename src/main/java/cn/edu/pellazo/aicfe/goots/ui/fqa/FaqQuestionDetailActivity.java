/*
 * Shows one FAQ question with its answers, and lets the person who asked it delete or edit it.
 * onCreate wires the views, then loadQuestion fetches the question by id. On success the question
 * fills the header list, its accepted answer (if any) and its other answers fill acceptedAnswers,
 * one AnswerFragment is built per entry in a ViewPager, and setupTabs styles the matching tabs.
 * The manage menu and the delete dialog read the same question field, so they depend on a finished
 * load. After a child screen returns the tag "refresh", onResume reloads the question.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.network.ApiEndpoints;
import cn.edu.pellazo.aicfe.goots.network.HttpClient;
import cn.edu.pellazo.aicfe.goots.callback.HttpCallback;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.AnswerFragment;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.RequestSigner;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

/**
 * Intent extras read in initViews are the ones that launch and launchWithDetail write; both
 * helpers must keep the same keys.
 */
public class FaqQuestionDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private String questionId;
    /**
     * Holds "1" or "0" from the launch helpers and is sent as the ignore_permission query value
     * when loading.
     */
    private String fromRecommend;
    /**
     * Set from the load response, and null until then; most handlers dereference it without a
     * check.
     */
    private AnswerItemModel question;
    private AnswerAdapter answerAdapter;
    /**
     * Backs the header adapter; normally holds just the question itself as its single element.
     */
    private List<AnswerItemModel> answerItems = new ArrayList<>();
    /**
     * Page data for the answer pager: the accepted answer first when there is one, then every
     * entry of the question's answer list, in that order.
     */
    private List<AcceptedAnswer> acceptedAnswers=new ArrayList<>();
    private Button answerButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Written in onActivityResult; a value of "refresh" makes onResume reload, and nothing here
     * clears it, so every later resume reloads too.
     */
    private String resultTag;
    private RecyclerView myRecyclerView;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Only the exact value "my question" (with state not "resolved") shows the manage button.
     */
    private String questionSource;
    private String state;
    private LinearLayout answersLine;
    int answerType;//1采纳回答  0普通回答
    /**
     * Rebuilt on each full load, one fragment per acceptedAnswers entry, and read by the pager
     * adapter by position.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Must run after tabLayout.setupWithViewPager so that one tab exists per fragment; each tab
     * gets the icon_view layout, and only the first starts in the selected style. With an accepted
     * answer and two others, the tabs read "采纳回答", "回答2", "回答3"; without one and with two answers,
     * "回答1", "回答2".
     */
    @SuppressLint("ResourceType")
    private void setupTabs() {
        // No answers means no tabs to style and the listener is never added.
        if(acceptedAnswers==null||acceptedAnswers.size()==0){
            return;
        }
        TabHolder tabHolder=null;
        if(question.getAccepted_answer()!=null){//有采纳
            TabLayout.Tab acceptedTab = tabLayout.getTabAt(0);
            acceptedTab.setCustomView(R.layout.icon_view);
            tabHolder = new TabHolder(acceptedTab.getCustomView());
            tabHolder.titleText.setText("采纳回答");
            tabHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
            tabHolder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
            tabHolder.titleText.setSelected(true);
            tabHolder.iconView.setBackground(getDrawable(R.drawable.radio_button_select));
            // Starts at 1 because tab 0 was already styled as the accepted answer, so the
            // numbering continues from 2.
            for (int i = 1; i < acceptedAnswers.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(R.layout.icon_view);
                tabHolder = new TabHolder(tab.getCustomView());
                tabHolder.titleText.setText("回答"+(i + 1));
                if(i==0){
                    tabHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
                    tabHolder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    tabHolder.titleText.setSelected(true);
                    tabHolder.iconView.setBackground(getDrawable(R.drawable.radio_button_select));
                }else {
                    tabHolder.titleText.setTextColor(Color.parseColor("#57595D"));
                    tabHolder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    tabHolder.titleText.setSelected(false);
                    tabHolder.iconView.setBackground(getDrawable(R.drawable.radio_button_unselect));
                }
            }
        }else {
            for (int i = 0; i < acceptedAnswers.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(R.layout.icon_view);
                tabHolder = new TabHolder(tab.getCustomView());
                tabHolder.titleText.setText("回答" +(i + 1));
                if(i==0){
                    tabHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
                    tabHolder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    tabHolder.titleText.setSelected(true);
                    tabHolder.iconView.setBackground(getDrawable(R.drawable.radio_button_select));
                }else {
                    tabHolder.titleText.setTextColor(Color.parseColor("#57595D"));
                    tabHolder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    tabHolder.titleText.setSelected(false);
                    tabHolder.iconView.setBackground(getDrawable(R.drawable.radio_button_unselect));
                }
            }
        }
        // Keeps the custom views in sync with selection; TabLayout itself only knows the selected
        // index, so both the new and the old tab are restyled by hand.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The holder looks views up again in the tab's custom view; no holder is stored on
                // the tab.
                TabHolder holder = new TabHolder(tab.getCustomView());
                holder.titleText.setTextColor(getResources().getColor(R.color.white));
                holder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                holder.iconView.setBackground(getDrawable(R.drawable.radio_button_select));
                holder.titleText.setSelected(true);
                // Moves the pager to match the tab, keeping the two in step when the user taps a
                // tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @SuppressLint("ResourceType")
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabHolder holder = new TabHolder(tab.getCustomView());
                holder.titleText.setTextColor(getResources().getColor(R.color.color_57595D));
                holder.lineBackground.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                holder.iconView.setBackground(getDrawable(R.drawable.radio_button_unselect));
                holder.titleText.setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Any positive fromRecommend becomes "1" and zero or negative becomes "0"; for example 3 gives
     * "1" and -1 gives "0".
     */
    public static void launch(Activity activity, String questionId, int fromRecommend) {
        Intent intent = new Intent(activity, FaqQuestionDetailActivity.class);
        intent.putExtra("KEY_QUESTION_ID", questionId);
        intent.putExtra("KEY_FROM_RECOMMEND", fromRecommend>0 ? "1" : "0");
        activity.startActivity(intent);
    }


    /**
     * Like launch, but also passes the question source and status, which decide whether the manage
     * button is shown.
     */
    public static void launchWithDetail(Activity activity, String questionId, int fromRecommend, String question, String status) {
        Intent intent = new Intent(activity, FaqQuestionDetailActivity.class);
        intent.putExtra("KEY_QUESTION_ID", questionId);
        intent.putExtra("KEY_FROM_RECOMMEND", fromRecommend>0 ? "1" : "0");
        intent.putExtra("QUESTION", question);
        intent.putExtra("STATE",status);
        activity.startActivity(intent);
    }

    /**
     * Deletion is refused while the question has any answers; otherwise a 700 by 400 pixel
     * confirmation popup opens over a half-dimmed window.
     */
    private void showDeleteDialog() {
        if (question.getAnswers()!=null&&question.getAnswers().size()!=0){
            Toast.makeText(this,R.string.slp_faq_question_list_mine_cannot_delete,Toast.LENGTH_SHORT).show();
            return;
        }
        // These locals shadow the fields of the same names, so this dialog leaves the manage
        // menu's popup untouched.
        View popupView = View.inflate(this, R.layout.popup_item_submit_delete, null);
        PopupWindow popupWindow = new PopupWindow(popupView, 700, 400);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The dismiss listener set below brings the alpha back to 1.0 however the popup closes.
        setWindowAlpha(0.5f);
        TextView content = popupView.findViewById(R.id.content);
        content.setText("是否删除该问题?");

        TextView btn_ok = popupView.findViewById(R.id.btn_ok);
        TextView btn_cancle = popupView.findViewById(R.id.btn_cancle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local lists are emptied before the request is sent. onFailure puts them
                // back and reports the error if the delete does not go through.
                popupWindow.dismiss();
                answerItems.clear();
                acceptedAnswers.clear();
                answerAdapter.notifyDataSetChanged();
                Map<String, Object> body = new HashMap<>();
                // The empty map adds no query values; the URL is the endpoint for id 200054 with
                // the question id appended as a path segment.
                String url = RequestSigner.buildUrl(ApiEndpoints.getUrl(200054) + "/" + questionId, body);
                String token = RequestSigner.sign(url, 3);

                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils2.toJson(body));
                Request.Builder builder = new Request.Builder();
                builder.addHeader("Authorization", token);
                // Sent as an HTTP DELETE; the Authorization header carries the signature computed
                // from the exact URL built above.
                builder.delete();
                builder.url(url);
                Request request = builder.build();
                HttpClient.getInstance().enqueue(200054, request, new HttpCallback() {
                    @Override
                    public void onSuccess(int id, String result) {
                        // The screen closes only after the server accepts the delete.
                        finish();
                    }

                    @Override
                    public void onFailure(int id, Exception e) {
                        // Rebuilds the lists in the same order loadQuestion uses, accepted answer
                        // first, so the pages would match a fresh load.
                        answerItems.add(question);
                        if (question.getAccepted_answer()!=null) {
                            acceptedAnswers.add(question.getAccepted_answer());
                        }
                        if (question.getAnswers()!=null) {
                            acceptedAnswers.addAll(question.getAnswers());
                        }
                        answerAdapter.notifyDataSetChanged();
                        Toast.makeText(FaqQuestionDetailActivity.this,"网络有问题",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // Set after showing; the listener restores full window opacity on both OK and cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

    }

    /**
     * Builds a 250-pixel-wide popup near the top of the screen listing two actions; position 0
     * deletes and position 1 edits.
     */
    private void showManageMenu() {
        popupView = View.inflate(this, R.layout.popup_item, null);
        // Stored in the fields so the item click handler below can dismiss this same popup.
        popupWindow = new PopupWindow(popupView, 250, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView subjectList = popupView.findViewById(R.id.recy_subject);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        subjectList.setLayoutManager(layoutManager);
        // 创建数据列表和 Adapter
        ArrayList<String> items = new ArrayList<>();
        items.add("删除");
        items.add("修改");
        TextItemAdapter adapter = new TextItemAdapter(this, items,"quiz");
        subjectList.setAdapter(adapter);
        popupWindow.showAtLocation(popupView, Gravity.TOP, 400, 200);
        adapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        showDeleteDialog();
                        break;
                    case 1:
                        // Editing, like deleting, is only allowed while the answer list is null or
                        // empty.
                        if (question.getAnswers()!=null&&question.getAnswers().size()!=0){
                            Toast.makeText(FaqQuestionDetailActivity.this,R.string.slp_faq_question_list_mine_cannot_edit,Toast.LENGTH_SHORT).show();
                            break;
                        }
                        AskDialogHelper.showEditDialog(FaqQuestionDetailActivity.this, question);
                        break;
                    default:
                        break;
                }
                // Runs for every position, including when editing was refused, so the menu always
                // closes after a tap.
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Fetches the question by id and then takes one of three paths: a refresh only replaces the
     * header item, a response with a create date builds the full page, and a response without one
     * is treated as a deleted question and closes the screen.
     */
    private void loadQuestion() {
        showLoading();
        Map<String, Object> body = new HashMap<>();
        // Lets a question opened from a recommendation load with the flag that the launch helpers
        // set.
        body.put("ignore_permission", fromRecommend);
        String url = RequestSigner.buildUrl(ApiEndpoints.getUrl(200038) + "/" + questionId, body);
        String token = RequestSigner.sign(url, 0);

        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils2.toJson(body));
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", token);
        builder.url(url);
        Request request = builder.build();

        HttpClient.getInstance().enqueue(200038, request, new HttpCallback() {
            @Override
            public void onSuccess(int id, String result) {
                hideLoading();
                // A failed parse could leave question null, which the later calls on it assume
                // will not happen.
                question = JsonUtils2.fromJson(result, AnswerItemModel.class);
                // On refresh the pager and tabs are left as they were; only the header item is
                // replaced.
                if (resultTag != null && resultTag.equals("refresh")){
                    answerItems.clear();
                    answerItems.add(question);
                    answerAdapter.notifyDataSetChanged();
                }else if(question.getCreate_date() != null){
                    if (canAnswer()) {
                        answerButton.setVisibility(View.VISIBLE);
                    } else {
                        answerButton.setVisibility(View.GONE);
                    }
                    // On this path the list is not cleared first, so a repeated non-refresh load
                    // would add the question a second time.
                    answerItems.add(question);
                    answerAdapter.notifyDataSetChanged();
                    if (question!=null) {
                        acceptedAnswers.clear();
                        if (question.getAccepted_answer()!=null) {
                            answerType=1;
                            acceptedAnswers.add(question.getAccepted_answer());//放在list第一位
                        }
                        if (question.getAnswers()!=null) {
                            answerType=0;
                            acceptedAnswers.addAll(question.getAnswers());
                        }
                        // Hides the whole answers area when there is neither an accepted answer
                        // nor any other answer.
                        if(acceptedAnswers==null||acceptedAnswers.size()==0){
                            answersLine.setVisibility(View.GONE);
                        }else {
                            answersLine.setVisibility(View.VISIBLE);
                        }
                        // Fragment and tab setup must happen on the main thread; runOnUiThread
                        // runs the block at once if already there, otherwise posts it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragments = new ArrayList<>();
                                for (int i = 0; i <= acceptedAnswers.size() - 1; i++) {
                                    Fragment fragment = new AnswerFragment();
                                    Bundle bundle = new Bundle();
                                    // Each fragment gets its own answer, the total answer count,
                                    // and the header list, which as an ArrayList can be passed as
                                    // Serializable.
                                    bundle.putSerializable("mDatas", acceptedAnswers.get(i));
                                    bundle.putInt("mDatasSize",acceptedAnswers.size());
                                    bundle.putSerializable("mData", (Serializable)answerItems);
                                    fragment.setArguments(bundle);
                                    fragments.add(fragment);
                                }
                                viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                                    @Override
                                    public int getCount() {
                                        return fragments.size();
                                    }

                                    @NonNull
                                    @NotNull
                                    @Override
                                    public Fragment getItem(int position) {
                                        return fragments.get(position);
                                    }
                                });
                                // Creates one tab per pager page and replaces any old tabs, which
                                // setupTabs then restyles in place.
                                tabLayout.setupWithViewPager(viewPager);
                                setupTabs();
                            }
                        });
                    }

                }else {
                    // The question has been deleted, so the screen closes and a toast says so.
                    answersLine.setVisibility(View.GONE);
                    finish();
                    Toast.makeText(FaqQuestionDetailActivity.this,"问题已删除",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int id, Exception e) {
                hideLoading();
                Toast.makeText(FaqQuestionDetailActivity.this,"网络有问题",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reads the launch extras and binds the views; it must run before loadQuestion, which uses
     * questionId, fromRecommend and the adapters set here.
     */
    private void initViews() {
        answersLine = findViewById(R.id.anwers_line);
        questionId = getIntent().getStringExtra("KEY_QUESTION_ID");
        questionSource = getIntent().getStringExtra("QUESTION");
        state = getIntent().getStringExtra("STATE");
        titleView.setText("问题详情");

        // The manage button stays hidden unless the question came from the user's own list and is
        // not resolved; a null, empty or other source hides it.
        if (TextUtils.isEmpty(questionSource) || (questionSource!=null && !TextUtils.equals(questionSource,"my question"))
                ||"resolved".equals(state)){
            manageButton.setVisibility(View.GONE);
        }else {
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setText("管理");
        }
        manageButton.setOnClickListener(new ActionClickListener() {
            @Override
            public void onAction(View v) {
                showManageMenu();
            }
        });

        leftImageView = findViewById(R.id.left_image);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fromRecommend = getIntent().getStringExtra("KEY_FROM_RECOMMEND");
        myRecyclerView = findViewById(R.id.myRecyclerView);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        tabLayout=findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorHeight(0);
        viewPager= findViewById(R.id.viewpager);
        answerButton = findViewById(R.id.question_detail_answer_btn);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerEditor();
            }
        });
        // The adapter shares the answerItems list, so changing that list and calling
        // notifyDataSetChanged is enough to redraw the header.
        answerAdapter = new AnswerAdapter(this, answerItems, new AnswerAdapter.OnAnswerClickListener() {
        });
        myRecyclerView.setAdapter(answerAdapter);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        RadioButton rb_qusetion_newest = findViewById(R.id.slp_faq_rb_question_new);
    }

    /**
     * Compares the stored user id with the question's asker id; both must be loaded, because
     * getUserId is dereferenced directly.
     */
    public boolean isAskedByCurrentUser(){
        //判断是不是用户提的问题
        return AppPreferences.getInstance().getUserId().equals(question.getAsk_user_id());
    }

    /**
     * Opens the answer screen with the question attached, but only while it has fewer than six
     * answers.
     */
    public void openAnswerEditor() {
        // Zero to five answers are allowed; six or more, or a null answer list, shows the limit
        // toast instead.
        if (question.getAnswers()!=null&&question.getAnswers().size()<6) {
            Intent intent = new Intent(this, FaqAnswerQuestionActivity.class);
            intent.putExtra("question_id", questionId);
            if(question!=null){
                intent.putExtra("answer_info", question);
                intent.putExtra("course", question.getCourse());
                intent.putExtra("edu_period", question.getEdu_period());
            }
            startActivity(intent);
        }else {
            Toast.makeText(this,"当前问题答案已超出数量限制，您可以看看其他问题",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Changes the alpha of the whole activity window, used to dim the page behind a popup.
     */
    public void setWindowAlpha(float alpha){
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = alpha;
        this.getWindow().setAttributes(lp);

    }

    /**
     * Runs before onResume when a child screen returns, so the tag it stores is already set when
     * onResume checks it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data !=null){
            resultTag = data.getStringExtra("tag");
        }
    }

    /**
     * The layout must be set before initViews looks views up, and initViews must finish before
     * loadQuestion runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_question_detail);
        initViews();
        loadQuestion();
    }


    /**
     * Wraps the three views of the icon_view tab layout; a new holder is built each time a tab is
     * styled.
     */
    class TabHolder {
        TextView titleText;
        ImageView iconView;
        LinearLayout lineBackground;

        TabHolder(View tab) {
            titleText = tab.findViewById(R.id.tabtext);
            iconView = tab.findViewById(R.id.tabicon);
            lineBackground = tab.findViewById(R.id.line_icon);
        }
    }

    /**
     * Removes the tabs when the activity is torn down, dropping their custom views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabLayout.removeAllTabs();
    }

    /**
     * Reloads only when a returning screen asked for a refresh; a plain resume keeps the page as
     * loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resultTag!=null&& resultTag.equals("refresh")){
            loadQuestion();
        }
    }
    /**
     * Decides whether the answer button is shown, checking the rules in order and stopping at the
     * first one that says no.
     */
    public boolean canAnswer() {
        // The asker can never answer their own question, as long as it has any status.
        if (question.getStatus() != null && isAskedByCurrentUser()) {
            return false;
        }
        if ("resolved".equals(question.getStatus())) {
            return false;
        }
        // While waiting, a user who already answered cannot answer again; for example, if the
        // current user id matches the answer_user of any answer, the result is false.
        if ("waiting".equals(question.getStatus()) && question.getAnswers() != null && question.getAnswers().size() > 0) {
            String uid = AppPreferences.getInstance().getUserId();
            for (AcceptedAnswer a : question.getAnswers()) {
                if (a.getAnswer_user().equals(uid)) {
                    return false;
                }
            }
        }
        return true;
    }
}
