/*
 * Builds the FAQ center screen: a toolbar, a three-tab strip bound to a ViewPager of three list
 * fragments, a search box, a dismissible banner and buttons to ask a question, open collected
 * items or open FaqQuestionListMineActivity. initView finds the views, attaches listeners and
 * keeps the tab strip and pager in step in both directions, resizing the tab indicator from the
 * selected title each time. Asking first queries the server's waiting count asynchronously and
 * picks the ask dialog or a reminder prompt from the result. onResume checks for a new "faq" badge
 * and shows it through the host activity.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeUtils;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.BaseFragmentPagerAdapter;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqCenterNewFragment extends BaseFragment {
    private ImageView quizButton;
    private ImageView collectButton;
    private RelativeLayout noAdoptLayout;
    private TextView goAnswerText;
    private ImageView closeButton;
    private CommonTabLayout tabLayout;
    private EditText searchEdit;
    private ViewPager viewPager;

    /**
     * Page fragments in the same order as tabTitles, so a tab index and a pager position name the
     * same page; initView fills it, and onSearchAction reads it, so a search before initView has
     * nothing to iterate.
     */
    private ArrayList<FaqCenterItemBaseFragment> fragments;
    private BaseFragmentPagerAdapter<FaqCenterItemBaseFragment> pagerAdapter;
    /**
     * Its length sets the tab count, and pager positions index into it for the indicator width, so
     * it must stay the same size as fragments (three each).
     */
    private String[] tabTitles = {"最新问题", "我的提问", "我的回答"};

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();

    /**
     * One listener shared by all four clickable views, dispatching on view id; a click from any
     * other id falls through the switch and does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_quiz:
                    checkCanPostQuestion();
                    break;
                case R.id.iv_collect:
                    CollectedActivity.launch(activity, 2); //进入答疑收藏
                    break;
                case R.id.slp_stu_close:
                    // Only hides the banner for this view; nothing stores that it was closed.
                    noAdoptLayout.setVisibility(View.GONE);
                    break;
                case R.id.slp_stu_go_answer:
                    openMyQuestions();
                    break;
            }
        }
    };

    private void openMyQuestions() {
        FaqQuestionListMineActivity.launch(activity, "0");
    }

    /**
     * The answer arrives later on the Retrofit callback, so the dialog choice is made there, not
     * when this method returns.
     */
    private void checkCanPostQuestion() {
        // 获取待回答的问题数量
        ApiClient.create(FaqApi.class)
                .getWaitingCount()
                .enqueue(new Callback<QuestionsBean>() {
                    @Override
                    public void onFailure(Call<QuestionsBean> call, Throwable t) {
                        // A network failure counts as allowed, so the user can still ask when the
                        // count cannot be fetched.
                        navigateToPostQuestion(true);
                    }

                    @Override
                    public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            int count = response.body().getWaitingCount();
                            // Threshold check: a count of 4 gives true and opens the ask dialog,
                            // while 5 or more gives false and shows the reminder prompt.
                            navigateToPostQuestion(count < 5);
                        } else {
                            // An error status or empty body is treated like a failure and allows
                            // asking.
                            navigateToPostQuestion(true);
                        }
                    }
                });
    }

    /**
     * true opens AskDialogHelper; false shows a two-button dialog where only the button with id
     * confirm opens the user's question list and any other button's click does nothing here.
     */
    private void navigateToPostQuestion(boolean canPost) {
        ALog.i("TAGboo", "gotoPostQuestionDialog: " + canPost);
        if (canPost) {
            AskDialogHelper.show(getActivity());
        } else {
            // 提示未解决问题
            DialogUtils.showTwoButtonDialog(context, activity.getResources().getString(R.string.slp_faq_student_question_dialog), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.confirm) {
                        openMyQuestions();
                    }
                }
            });
        }
    }

    /**
     * Returns true only for the IME search action so the editor consumes it; other actions return
     * false and keep their default handling. The trimmed query, even an empty one, goes to every
     * page so all three lists filter by the same word.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            for (FaqCenterItemBaseFragment fragment : fragments) {
                fragment.searchByWord(searchEdit.getText().toString().trim());
            }

            return true;
        }

        return false;
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示 badge
        BadgeUtils.fetchNewBadge(context, "faq", new BadgeUtils.OnNewBadgeListener() {
            @Override
            public void onNewBadge(BadgeUserBean itemOnGet) {
                if (itemOnGet != null) {
                    // Badge details are fetched only when a new badge item was returned; a null
                    // item shows nothing.
                    BadgeUtils.fetchBadgeDetail(context, itemOnGet, ((badge, badgeOnGet) -> showBadge(badge, badgeOnGet)));
                }
            }

            // Requires the host activity to be MainActivity; any other host makes this cast throw
            // ClassCastException.
            private void showBadge(BadgeBean badge, BadgeBean badgeOnGet) {
                ((MainActivity)activity).showBadgeDialog(activity, badge, badgeOnGet);
            }

            @Override
            public void onNoNewBadge() {
            }
        });
    }

    @Override
    public void onFirstVisible() {

    }

    @Override
    public void initView() {
        ViewUtils2.setupToolbar(getActivity(), rootView, R.id.toolbar);

        // 初始化 view
        quizButton = rootView.findViewById(R.id.iv_quiz);
        collectButton = rootView.findViewById(R.id.iv_collect);
        noAdoptLayout = rootView.findViewById(R.id.include_noadopt_layout);
        goAnswerText = rootView.findViewById(R.id.slp_stu_go_answer);
        closeButton = rootView.findViewById(R.id.slp_stu_close);
        tabLayout = rootView.findViewById(R.id.ctl);
        LinearLayout searchLayout = rootView.findViewById(R.id.line_search);
        searchEdit = rootView.findViewById(R.id.et_search);
        viewPager = rootView.findViewById(R.id.view_pager);

        // 初始化 listener
        quizButton.setOnClickListener(clickListener);
        collectButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        goAnswerText.setOnClickListener(clickListener);

        // 初始化 tab
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i]));
        }

        tabLayout.setTabData(tabEntities);
        // Indicator width is the title's character count times the tab text size, converted by
        // dp2px: for the four-character first title and a text size of 14 this is dp2px(56).
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize()));

        // 初始化 viewpager
        fragments = new ArrayList<>();

        FaqCenterItemNewFragment newQuestionFragment = FaqCenterItemNewFragment.newInstance();
        fragments.add(newQuestionFragment);

        FaqCenterItemQuestionFragment myQuestionFragment = FaqCenterItemQuestionFragment.newInstance();
        fragments.add(myQuestionFragment);

        FaqCenterItemAnswerFragment myAnswerFragment = FaqCenterItemAnswerFragment.newInstance();
        fragments.add(myAnswerFragment);

        // The adapter shows fragments by list position, matching the tab order built above.
        pagerAdapter = new BaseFragmentPagerAdapter<>(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps move the pager and resize the indicator for the new title.
                viewPager.setCurrentItem(position);
                tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[position].length() * tabLayout.getTextsize()));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager swipes move the tab strip too, and the indicator is resized here as well
                // so it matches whichever path changed the page.
                tabLayout.setCurrentTab(position);

                tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[position].length() * tabLayout.getTextsize()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Search runs only from the keyboard action; there is no search button.
        searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> onSearchAction(textView, actionId, keyEvent));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_faq_center_new;
    }
}
