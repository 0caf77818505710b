/*
 * Each hook is an empty method, so a subclass overrides only the names it uses. context and
 * activity are captured in onAttach, before any hook runs. The loading dialog is built on the
 * first showLoading, and onDestroy drops it. Back handling defaults to reporting the press as
 * unhandled.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

/**
 * 基本fragment
 * <p>
 * Inflates the layout that a subclass names and calls its hooks in this order: the argument and data hooks in
 * onCreate, the view, listener and load hooks once the view is inflated, the first-visible hooks on the first
 * onResume, releaseResources in onDestroy. Subclasses override the hooks under the names they use. It also
 * shows and hides a loading dialog, as BaseActivity does.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Both names hold the same object, set together in onAttach, so either can be used in
     * subclasses.
     */
    protected Context context, mContext;
    protected Activity activity, mActivity;
    /**
     * All three names point to the same inflated root.
     */
    protected View rootView, mRootView, view;
    /**
     * Set back to true only by a new instance, so a recreated fragment runs the first-visible
     * hooks again.
     */
    private boolean firstVisible = true;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = this.mContext = context;
        this.activity = this.mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the fragment was given no arguments; it is passed to the hooks as is.
        Bundle arguments = getArguments();
        readArguments(arguments);
        registerBus(arguments);
        // savedInstanceState is null on first creation and non-null after the fragment is
        // restored.
        initParams(savedInstanceState);
        initArguments(savedInstanceState);
        initState(savedInstanceState);
        onRestoreState(savedInstanceState);
        onInit(savedInstanceState);
        onFragmentCreate(savedInstanceState);
        initDataOnCreate(savedInstanceState);
        initData(savedInstanceState);
        onInitData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getLayoutId falls back to getLayoutResId, which returns 0, so a subclass must override
        // one of them with a real layout. attachToRoot is false because the fragment manager adds
        // the view to the container itself.
        rootView = mRootView = view = inflater.inflate(getLayoutId(), container, false);
        initView();
        initViews();
        bindViews();
        initListener();
        initListeners();
        initEvent();
        setListeners();
        afterViews();
        // This no-argument initData is a separate hook from the initData(Bundle) called in
        // onCreate. The hooks here run every time the view is recreated, while the onCreate hooks
        // run once per instance.
        initData();
        loadData();
        onLoadData();
        onStartup();
        onDataReady();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the hooks run, so a later resume skips them.
        if (firstVisible) {
            firstVisible = false;
            lazyLoad();
            onLazyLoad();
            onFirstVisible();
            onFirstShow();
            loadIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        // Subclass cleanup runs while the dialog still exists; super.onDestroy comes last.
        releaseResources();
        dismissLoading();
        // Dropping the reference means a later showLoading builds a new dialog.
        loadingDialog = null;
        super.onDestroy();
    }

    public void showLoading() {
        showLoading("");
    }

    /**
     * A null or empty message shows the dialog without text; a dialog already showing keeps its message.
     */
    public void showLoading(String message) {
        // A fragment that has no activity shows nothing.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage(message);
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 布局id
     */
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        // A return of 0 here leaves getLayoutId at 0 unless one of the two is overridden.
        return 0;
    }

    /**
     * 返回键: true when the fragment handled it
     */
    public boolean handleBackPressed() {
        // With the base dismissPopupIfShowing returning false, the back press is reported as
        // unhandled unless a subclass overrides one of them.
        return dismissPopupIfShowing();
    }

    public boolean dismissPopupIfShowing() {
        return false;
    }

    /**
     * Receives the raw result of getArguments, which may be null; registerBus gets the same bundle
     * right after.
     */
    public void readArguments(Bundle arguments) {
    }

    public void registerBus(Bundle arguments) {
    }

    public void initParams(Bundle savedInstanceState) {
    }

    public void initArguments(Bundle savedInstanceState) {
    }

    public void initState(Bundle savedInstanceState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onInit(Bundle savedInstanceState) {
    }

    public void onFragmentCreate(Bundle savedInstanceState) {
    }

    public void initDataOnCreate(Bundle savedInstanceState) {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void onInitData(Bundle savedInstanceState) {
    }

    /**
     * This and the following view hooks run after inflation, so rootView is already set when they
     * are called.
     */
    public void initView() {
    }

    public void initViews() {
    }

    public void bindViews() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void initEvent() {
    }

    public void setListeners() {
    }

    public void afterViews() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void onLoadData() {
    }

    public void onStartup() {
    }

    public void onDataReady() {
    }

    /**
     * This and the next four hooks run only on the first onResume.
     */
    public void lazyLoad() {
    }

    public void onLazyLoad() {
    }

    public void onFirstVisible() {
    }

    public void onFirstShow() {
    }

    public void loadIfNeeded() {
    }

    /**
     * Called at the start of onDestroy, before the loading dialog is dismissed.
     */
    public void releaseResources() {
    }
}
