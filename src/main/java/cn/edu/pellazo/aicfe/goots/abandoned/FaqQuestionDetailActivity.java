/*
 * Shows the details of one FAQ question with its answers, and lets the asker delete or edit the
 * question. onCreate reads the launch extras in initViews and then calls loadQuestion.
 * loadQuestion fetches the question and puts it as the single entry of questionList, which feeds
 * the header RecyclerView. It also fills answerList, accepted answer first, and posts message 1 to
 * handler, which builds one AnswerFragment page per answer, links the TabLayout and styles the
 * tabs through setupTabs. The pendingAction flag is shared state: once it is "refresh", each load
 * only replaces the header entry, and each onResume reloads.
 */
package cn.edu.pellazo.aicfe.goots.abandoned;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.AnswerQuestionActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.DebouncedClickListener;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.ui.fqa.TextItemAdapter;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqQuestionDetailActivity extends BaseActivity {
    private RecyclerView answerListView;
    private LinearLayout answersLayout;

    private Button answerButton;

    private AnswerAdapter answerAdapter;
    /**
     * Last question body returned by loadQuestion; it stays null until the first successful
     * response, and canAnswer, confirmDelete, openAnswerPage and the options menu dereference it
     * without a null check.
     */
    private AnswerItemModel question;

    private String question_id;
    private String questionSource;
    private String questionState;
    /**
     * Set to "refresh" by an answer page's refresh callback or by onActivityResult; nothing shown
     * here clears it again.
     */
    private String pendingAction; // refresh

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RecyclerView recyclerView;

    private PopupWindow menuPopup;
    private View menuView;

    private String fromRecommend;
    /**
     * Holds at most one entry, the current question. answerAdapter is built over this same list
     * object, so clearing and adding here and then notifying is how the header view is updated.
     */
    private List<AnswerItemModel> questionList = new ArrayList<AnswerItemModel>();
    /**
     * Pages shown in the ViewPager, one per entry. When the question has an accepted answer, it is
     * at index 0, ahead of the other answers.
     */
    private List<AcceptedAnswer> answerList = new ArrayList<AcceptedAnswer>();
    int acceptedFirst;
    /**
     * Running base for pager item ids. Each rebuild takes the next block of ids, so
     * FragmentPagerAdapter, which tags fragments by item id, does not reuse fragments left over
     * from an earlier build. For example, a first build of 3 pages uses ids 0 to 2, and the next
     * build starts at 3.
     */
    private long pagerItemIdBase;
    /**
     * Kept so that setupTabs can remove the previous listener before adding a new one; otherwise
     * each rebuild would stack another listener on the tabs.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * Requests the question detail asynchronously. Callbacks arrive after this method returns, so
     * every view update happens inside them, and the loading indicator is dismissed on every
     * response and failure path.
     */
    private void loadQuestion() {
        Map<String, Object> options = new HashMap<>();
        // openQuestion always stores "0" or "1" here, so a screen opened through it sends
        // ignore_permission either way; the key is left out only when the extra is absent or
        // empty.
        if (!TextUtils.isEmpty(fromRecommend)) {
            options.put("ignore_permission", fromRecommend);
        }
        options.put("ignore_delete", 1);

        showLoading();
        ApiClient.create(FaqApi.class).getQuestionDetail(question_id, options).enqueue(new Callback<AnswerItemModel>() {
            @Override
            public void onResponse(Call<AnswerItemModel> call, Response<AnswerItemModel> response) {
                dismissLoading();
                // A non-2xx response only shows the network-error toast, and the current lists
                // stay as they were.
                if (response.isSuccessful()) {
                    question = response.body();

                    // A successful response with an empty body changes nothing beyond dismissing
                    // the loading indicator.
                    if (question != null) {
                        // In refresh mode only the header entry is replaced; answerList, the tabs,
                        // the pages and the answer button keep their earlier state.
                        if (pendingAction != null && pendingAction.equals("refresh")) {
                            questionList.clear();
                            questionList.add(question);
                            answerAdapter.notifyDataSetChanged();
                        } else {
                            // A question without a creation date is handled as deleted: the
                            // answers area is hidden, the screen finishes and a toast explains
                            // why.
                            if (question.getCreate_date() != null) {
                                if (canAnswer()) {
                                    answerButton.setVisibility(View.VISIBLE);
                                } else {
                                    answerButton.setVisibility(View.GONE);
                                }
                                questionList.clear();
                                questionList.add(question);
                                answerList.clear();
                                // answerAdapter only reads questionList, so this notification
                                // covers the new header entry; answerList feeds the pages rebuilt
                                // through the handler below.
                                answerAdapter.notifyDataSetChanged();
                                if (question.getAccepted_answer() != null) {
                                    acceptedFirst = 1;
                                    answerList.add(question.getAccepted_answer());
                                }
                                if (question.getAnswers() != null) {
                                    acceptedFirst = 0;
                                    answerList.addAll(question.getAnswers());
                                }
                                // The answers area is hidden when there is neither an accepted
                                // answer nor any other answer.
                                if (answerList == null || answerList.size() == 0) {
                                    answersLayout.setVisibility(View.GONE);
                                } else {
                                    answersLayout.setVisibility(View.VISIBLE);
                                }
                                // handler is null after onDestroy, so a response arriving after
                                // the screen is destroyed does not rebuild the pages.
                                if (handler != null) {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                answersLayout.setVisibility(View.GONE);
                                finish();
                                Toast.makeText(FaqQuestionDetailActivity.this, "问题已删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(FaqQuestionDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AnswerItemModel> call, Throwable t) {
                dismissLoading();
                Toast.makeText(FaqQuestionDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Reads the launch extras and wires up the views. onCreate calls this before loadQuestion,
     * because loadQuestion uses question_id and fromRecommend and its callback touches
     * answerButton, answersLayout and answerAdapter.
     */
    private void initViews() {
        answersLayout = findViewById(R.id.anwers_line);

        question_id = getIntent().getStringExtra("KEY_QUESTION_ID");
        questionSource = getIntent().getStringExtra("QUESTION");
        questionState = getIntent().getStringExtra("STATE");
        titleText.setText("问题详情");
        // The manage action appears only for the user's own question that is not marked
        // "resolved"; every other combination hides it.
        if (!TextUtils.isEmpty(questionSource) && TextUtils.equals(questionSource,"my question")) {
            if (!"resolved".equals(questionState)){
                titleRightText.setVisibility(View.VISIBLE);
                titleRightText.setText("管理");
            }else {
                titleRightText.setVisibility(View.GONE);
            }
        } else {
            titleRightText.setVisibility(View.GONE);
        }
        // Debounced so that a quick double tap does not open two option menus.
        titleRightText.setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View view) {
                showOptionsMenu();
            }
        });

        leftImage = (ImageView) findViewById(R.id.left_image);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fromRecommend = getIntent().getStringExtra("KEY_FROM_RECOMMEND");

        answerListView = findViewById(R.id.myRecyclerView);
        answerListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        tabLayout = findViewById(R.id.tab_layout);
        // The built-in indicator is hidden because each tab draws its own selected state through
        // the custom icon_view layout styled in setupTabs.
        tabLayout.setSelectedTabIndicatorHeight(0);

        viewPager = findViewById(R.id.viewpager);
        answerButton = findViewById(R.id.btn_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswerPage();
            }
        });

        // The adapter receives questionList itself, not a copy. The click listener passed here
        // overrides nothing.
        answerAdapter = new AnswerAdapter(this, questionList, new AnswerAdapter.OnAnswerClickListener() {
        });
        answerListView.setAdapter(answerAdapter);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RadioButton questionNew = findViewById(R.id.slp_faq_rb_question_new);
    }

    /**
     * Only message 1 is handled: it rebuilds every answer page and every tab from the current
     * answerList and questionList. The handler is created during construction on the main thread,
     * so the rebuild runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                final ArrayList<Fragment> fragments = new ArrayList<>();
                // 给ViewPager填充数据
                for (int i = 0; i <= answerList.size() - 1; i++) {
                    AnswerFragment fragment = new AnswerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mDatas", answerList.get(i));
                    bundle.putInt("mDatasSize", answerList.size());
                    bundle.putSerializable("mData", (Serializable) questionList);
                    fragment.setArguments(bundle);
                    // A refresh request from any page switches to refresh mode and reloads. That
                    // reload then only updates the header and leaves these pages in place.
                    fragment.setRefreshListener(new AnswerFragment.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            pendingAction = "refresh";
                            loadQuestion();
                        }
                    });
                    fragments.add(fragment);
                }
                // The base is copied into a final local for the adapter below, and the field moves
                // past this block so the next rebuild gets new ids.
                final long pageIdBase = pagerItemIdBase;
                pagerItemIdBase += fragments.size();
                FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @Override
                    public long getItemId(int position) {
                        return pageIdBase + position;
                    }

                    @NonNull
                    @NotNull
                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }
                };
                // The pager's views are removed and the new adapter is set before the tabs are
                // relinked, so setupWithViewPager creates tabs for the new pages.
                viewPager.removeAllViews();
                viewPager.setAdapter(fragmentPagerAdapter);

                if (tabLayout.getTabCount() > 0) {
                    // 清空tabLayout，解决重复添加问题
                    tabLayout.removeAllTabs();
                }
                // 给TabLayout设置关联
                tabLayout.setupWithViewPager(viewPager);
                setupTabs();
            }
        }
    };

    /**
     * Gives each tab the custom icon_view layout, sets its label and selected or unselected look,
     * then installs a single selection listener that restyles tabs and moves the pager. It assumes
     * that question is loaded and that the tab count matches answerList, since getTabAt results
     * are used without a null check.
     */
    @SuppressLint("ResourceType")
    private void setupTabs() {
        // With no answers there are no tabs to style, so the listener is not installed either.
        if (answerList == null || answerList.size() == 0) {
            return;
        }
        // With an accepted answer, tab 0 gets the accepted-answer label and the selected look. The
        // remaining tabs are numbered by position plus one, so an accepted answer with two more
        // answers gives an accepted tab, then 2, then 3.
        if (question.getAccepted_answer() != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.setCustomView(R.layout.icon_view);

            TabViewHolder holder = new TabViewHolder(tab.getCustomView());
            // 设置文本
            holder.tabText.setText("采纳回答");
            holder.tabText.setTextColor(Color.parseColor("#ffffff"));
            holder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
            holder.tabText.setSelected(true);
            // 设置icon图
            holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));

            for (int i = 1; i < answerList.size(); i++) {
                TabLayout.Tab answerTab = tabLayout.getTabAt(i);
                answerTab.setCustomView(R.layout.icon_view);

                TabViewHolder answerHolder = new TabViewHolder(answerTab.getCustomView());
                // 设置文本
                answerHolder.tabText.setText("回答" + (i + 1));
                if (i == 0) {
                    answerHolder.tabText.setTextColor(Color.parseColor("#ffffff"));
                    // 设置背景颜色
                    answerHolder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    answerHolder.tabText.setSelected(true);
                    // 设置icon图
                    answerHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
                } else {
                    answerHolder.tabText.setTextColor(Color.parseColor("#57595D"));
                    // 设置背景颜色
                    answerHolder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    answerHolder.tabText.setSelected(false);
                    // 设置icon图
                    answerHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_unselect));
                }
            }
        } else {
            // Without an accepted answer, tabs are numbered from 1, and only the first starts with
            // the selected look.
            for (int i = 0; i < answerList.size(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(R.layout.icon_view);
                // 可以获取到tab上的文本和图片控件
                TabViewHolder holder = new TabViewHolder(tab.getCustomView());
                // 设置文本
                holder.tabText.setText("回答" + (i + 1));
                if (i == 0) {
                    holder.tabText.setTextColor(Color.parseColor("#ffffff"));
                    // 设置背景颜色
                    holder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    holder.tabText.setSelected(true);
                    // 设置icon图
                    holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
                } else {
                    holder.tabText.setTextColor(Color.parseColor("#57595D"));
                    // 设置背景颜色
                    holder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    holder.tabText.setSelected(false);
                    // 设置icon图
                    holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_unselect));
                }
            }
        }

        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab restyles it as selected and moves the pager to the same
                // position, which keeps tabs and pages in step when the user taps a tab.
                if (tab != null && tab.getCustomView() != null) {
                    TabViewHolder holder = new TabViewHolder(tab.getCustomView());
                    holder.tabText.setTextColor(getResources().getColor(R.color.white));
                    holder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
                    holder.tabText.setSelected(true);

                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @SuppressLint("ResourceType")
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the unselected colours, icon and text state on the tab that lost the
                // selection.
                if (tab != null && tab.getCustomView() != null) {
                    TabViewHolder holder = new TabViewHolder(tab.getCustomView());
                    holder.tabText.setTextColor(getResources().getColor(R.color.color_57595D));
                    holder.iconLine.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_unselect));
                    holder.tabText.setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Selects the first tab after the rebuild so the styling and the pager start at position
        // 0.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.selectTab(tabLayout.getTabAt(0));
        }
    }

    // 定义一个类，用来保存TabLayout中tab上的组件
    class TabViewHolder {
        TextView tabText;
        ImageView tabIcon;
        LinearLayout iconLine;

        /**
         * Looks up the text, icon and line views by id in a tab's icon_view layout, so this works
         * only on views inflated from that layout.
         */
        TabViewHolder(View view) {
            tabText = view.findViewById(R.id.tabtext);
            tabIcon = view.findViewById(R.id.tabicon);
            iconLine = view.findViewById(R.id.line_icon);
        }
    }

    /**
     * Launches this screen for one question. fromRecommend is reduced to "1" for any positive
     * value and "0" otherwise, and it is stored as a String because initViews reads it with
     * getStringExtra.
     */
    public static void openQuestion(Activity activity, String questionId, int fromRecommend) {
        Intent intent = new Intent(activity, FaqQuestionDetailActivity.class);
        intent.putExtra("KEY_QUESTION_ID", questionId);
        intent.putExtra("KEY_FROM_RECOMMEND", String.valueOf(fromRecommend > 0 ? 1 : 0));
        activity.startActivity(intent);
    }

    // 提交删除弹窗
    private void confirmDelete() {
        // A question that already has any answer cannot be deleted; a toast explains this and no
        // dialog is shown.
        if (question.getAnswers() != null && question.getAnswers().size() != 0){
            Toast.makeText(this, R.string.slp_faq_question_list_mine_cannot_delete,Toast.LENGTH_SHORT).show();
            return;
         }
        View popupView = View.inflate(this, R.layout.popup_item_submit_delete, null);
        // The dialog size is fixed at 700 by 400 pixels, not density-independent units.
        final PopupWindow popupWindow = new PopupWindow(popupView,700,400);
        // 设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        // 设置 PopupWindow 外部区域不可触摸
        popupWindow.setOutsideTouchable(false);
        // 设置 PopupWindow 可触摸
        popupWindow.setTouchable(true);
        //设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //实在要调整背景，需要调整alpha
        setWindowAlpha(0.5f);
        // The message view in the inflated popup layout is filled with the delete confirmation
        // prompt.
        TextView content = popupView.findViewById(R.id.content);
        content.setText("是否删除该问题?");
        TextView btnOK = popupView.findViewById(R.id.btn_ok);
        TextView btnCancle = popupView.findViewById(R.id.btn_cancle);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The local lists are emptied before the delete request is sent. The screen closes
                // when the delete succeeds; otherwise the question is loaded again.
                questionList.clear();
                answerList.clear();
                answerAdapter.notifyDataSetChanged();
                // Success closes the screen. An error response or a failure shows a toast and
                // reloads, which refills the lists cleared above.
                ApiClient.create(FaqApi.class).deleteQuestion(question_id).enqueue(new Callback<ResponseBody>(){
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            finish();
                        } else {
                            Toast.makeText(FaqQuestionDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
                            loadQuestion();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(FaqQuestionDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
                        loadQuestion();
                    }
                });
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The dismiss listener restores full window opacity however the dialog closes: OK, cancel
        // or the back key while it has focus.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }

    // 添加PopupWindow
    private void showOptionsMenu() {
        // A new popup and view are inflated on every call, replacing the previous ones in the
        // fields. The item order below fixes the positions used by the click handler.
        menuView = View.inflate(this, R.layout.popup_item, null);
        menuPopup = new PopupWindow(menuView, 250, WindowManager.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(false);
        menuPopup.setTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView recycler = menuView.findViewById(R.id.recy_subject);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        List<String> items = new ArrayList<>();
        items.add("删除");
        items.add("修改");
        TextItemAdapter adapter = new TextItemAdapter(this, items,"quiz");
        recycler.setAdapter(adapter);
        // Placed near the top of the window, 400 pixels right and 200 pixels down.
        menuPopup.showAtLocation(menuView, Gravity.TOP, 400, 200);

        adapter.setOnItemClickListener(new TextItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is delete and position 1 is edit, matching the order of the items
                // list above. Editing is refused once the question has any answer. The menu closes
                // after either choice.
                switch (position) {
                    case 0:
                        confirmDelete();
                        break;
                    case 1:
                        if (question.getAnswers() != null && question.getAnswers().size() != 0){
                            Toast.makeText(FaqQuestionDetailActivity.this, R.string.slp_faq_question_list_mine_cannot_edit ,Toast.LENGTH_SHORT).show();
                        } else {
                            AskDialogHelper.showEditDialog(FaqQuestionDetailActivity.this, question);
                        }
                        break;
                }
                menuPopup.dismiss();
            }
        });
    }

    /**
     * Decides whether the current user may answer, using the three numbered rules in order, and
     * allows answering when none of them applies. It is called only from loadQuestion after the
     * body has been checked for null.
     */
    public boolean canAnswer() {
        // 1.问题不能属于自己
        if (TextUtils.equals(AppPreferences.getInstance().getUserId(), question.getAsk_user_id())) {
            return  false;
        }

        // 2. status = resolved 已解决 不能再回答
        if (question.getStatus() != null &&  TextUtils.equals("resolved",question.getStatus())) {
            return false;
        }

        // 3.status = waiting 待解决【之前回答过，不能再回答】
        if (question.getStatus() != null && TextUtils.equals("waiting",question.getStatus())) {
            if (question.getAnswers() != null && question.getAnswers().size() > 0) {
                String userId = AppPreferences.getInstance().getUserId();
                for (AcceptedAnswer answer : question.getAnswers()) {
                    // Author ids are compared as strings with the stored user id. For example, in
                    // a waiting question with answers by users "7" and "9", user "9" is refused.
                    if (answer.getAnswer_user().equals(userId)){
                      return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Opening the answer screen needs an answers list with fewer than 6 entries. With 5 answers it
     * opens; with 6, or with no answers list at all, the limit toast is shown.
     */
    public void openAnswerPage() {

        if (question.getAnswers() != null && question.getAnswers().size() < 6) {
            Intent intent = new Intent(this, FaqAnswerQuestionActivity.class);
            intent.putExtra("question_id", question_id);
            if (question != null) {
                intent.putExtra("answer_info", question);
                intent.putExtra("course", question.getCourse());
                intent.putExtra("edu_period", question.getEdu_period());
            }
            // The answer screen is started with the question id only.
            AnswerQuestionActivity.start(context, question_id);
        } else {
            Toast.makeText(this, "当前问题答案已超出数量限制，您可以看看其他问题", Toast.LENGTH_SHORT).show();
        }
    }

    //调整背景
    public void setWindowAlpha(float alpha) {
        // Changes the opacity of this activity's whole window. The delete dialog sets it to 0.5
        // while open and back to 1 on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 2002 reloads right away. Any other result that carries data
        // only sets the refresh flag, and onResume, which runs after this callback, then does the
        // reload.
        if (resultCode == RESULT_OK && requestCode == 2002) {
            loadQuestion();
        } else if (data != null) {
            pendingAction = "refresh";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because initViews looks up every view by
        // id.
        setContentView(R.layout.activity_faq_question_detail);
        initViews();

        loadQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending rebuild message is removed and the handler is nulled, so the null check in
        // loadQuestion's callback skips the rebuild after destruction.
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        tabLayout.removeAllTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but pendingAction is still null then, so the
        // first load is not repeated.
        if (pendingAction != null && pendingAction.equals("refresh")) {
            loadQuestion();
        }
    }
}
