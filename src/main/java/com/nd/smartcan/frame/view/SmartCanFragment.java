/*
 * Base Fragment that inflates the layout id from getViewLayout, keeps the root view, and hands it
 * to afterCreate once the host activity is created. onStart and onStop are forwarded to a
 * PageDelegate built for this fragment, and commands pass through to it. findById searches only
 * within the stored root.
 */
package com.nd.smartcan.frame.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nd.smartcan.frame.command.Command;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.RetrieveDataCommand;

import java.util.Map;

/**
 * 使用SmartCan项目控制的Fragment需要继承本类。
 */
public abstract class SmartCanFragment extends Fragment {

    private PageDelegate mPageDelegate = new PageDelegate(this);
    protected LayoutInflater mInflater;
    protected View mRoot;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mRoot is set here unless a subclass overrides onCreateView
        // without calling super.
        afterCreate(mRoot, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with a null parent, so the root XML's layout params are not resolved against
        // the container.
        mRoot = inflater.inflate(getViewLayout(), null);
        return mRoot;
    }

    /**
     * 获取布局文件。
     * @return AndroidR.layout.xxx
     */
    protected abstract int getViewLayout();

    /**
     * 在这个函数里统一完成View和事件初始化。
     * @param root View根节点
     */
    protected abstract void afterCreate(View root, Bundle savedInstanceState);

    protected <T> T findById(int id) {
        // Before onCreateView has run there is no root, so lookups return null rather than
        // throwing.
        if (mRoot == null) {
            return null;
        }

        return (T) mRoot.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the activity, the fragment sends start from onStart itself, so it pairs with
        // onStop on each visible period.
        mPageDelegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPageDelegate.onStop();
    }

    public  <T> void postCommand(final Command<T> command, CommandCallback<T> callback) {
        mPageDelegate.postCommand(command,callback);
    }

    public  <T> void postCommand(RetrieveDataCommand<T> command, T object, Map<String,Object> params,boolean isCache){
        mPageDelegate.postCommand(command, object,params,isCache);
    }
}
