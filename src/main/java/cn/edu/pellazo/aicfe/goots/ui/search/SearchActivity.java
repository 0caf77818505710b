/*
 * A search screen with two modes, chosen by the "type" extra. For teacher types (1 and 10), it
 * hosts a SearchResultFragment and passes it each keyword, so results stay on this screen. For any
 * other type, a non-empty keyword is returned to the caller as search_key_word with RESULT_OK, and
 * the screen closes. Both the search button and the keyboard's search action go through search().
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;

/**
 * 搜索：教师搜索（类型 1，类型 10 先打开筛选）在本页显示结果；其他类型输入关键字后把 search_key_word 交回调用方
 */
public class SearchActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_KEY_WORD = "search_key_word";
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_TEACHER_FILTER = 10;

    /**
     * Set only from the intent in onCreate; 0 when the extra is missing.
     */
    public int searchType;
    private EditText searchEdit;
    private SearchResultFragment resultFragment;

    /** Opens the search of the given type; the type is also the request code of its result. */
    public static void start(Activity activity, int type) {
        // The type doubles as the request code, so the caller's onActivityResult receives
        // requestCode == type.
        activity.startActivityForResult(new Intent(activity, SearchActivity.class).putExtra(EXTRA_TYPE, type), type);
    }

    public static void startForResult(Activity activity, int requestCode) {
        // The request code given here also becomes the search type.
        start(activity, requestCode);
    }

    public static void startSearch(Activity activity, int requestCode) {
        start(activity, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing extra gives 0, which is not a teacher type, so the screen returns the keyword
        // to the caller.
        searchType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        searchEdit = findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The fragment exists only for teacher types; otherwise resultFragment stays null, and
        // search() reaches it only for those types.
        if (isTeacherSearch()) {
            resultFragment = SearchResultFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_result, resultFragment).commit();
        }
    }

    private boolean isTeacherSearch() {
        return searchType == TYPE_TEACHER || searchType == TYPE_TEACHER_FILTER;
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            // Returning true consumes the search action, so the keyboard does not also apply its
            // default handling.
            return true;
        }
        return false;
    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        if (isTeacherSearch()) {
            // In teacher mode, even an empty keyword is passed to the fragment.
            resultFragment.setKeyword(keyword);
            return;
        }
        // In the other mode an empty keyword does nothing, and the screen stays open.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_KEY_WORD, keyword));
        finish();
    }
}
