/*
 * Base Activity that makes onCreate final and runs a fixed order: super, start the delegate, the
 * subclass's onBaseCreate, then afterCreate. The delegate gets a start from onCreate or onRestart
 * and a stop from onStop, which pairs one start with each visible period. Commands pass through to
 * PageDelegate.
 */
package com.nd.smartcan.frame.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.nd.smartcan.frame.command.Command;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.RetrieveDataCommand;

import java.util.Map;

/**
 * 使用SmartCan项目控制的Activity需要继承本类，并使用onBaseCreate()方法取代onCreate()方法。
 */
public abstract class SmartCanActivity extends FragmentActivity {

    /**
     * A field initializer runs during construction, before onCreate, so the page delegate factory
     * must already be set by then.
     */
    private PageDelegate mPageDelegate  = new PageDelegate(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start is sent before subclass code runs, so the delegate is active during onBaseCreate.
        mPageDelegate.onStart();
        onBaseCreate(savedInstanceState);
        afterCreate(savedInstanceState);
        // finish() during creation skips onStart and onStop, so the start sent above ends here.
        if (isFinishing()) {
            mPageDelegate.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning after onStop goes through onRestart rather than onCreate, so start is sent
        // again here to pair with the next onStop.
        mPageDelegate.onStart();
    }

    /**
     * 该方法将取代原来开发中的onCreate（）方法。
     * @param savedInstanceState
     */
    protected  abstract  void onBaseCreate(Bundle savedInstanceState);

    /**
     * onBaseCreate方法执行完成后，会调用该方法。
     * @param savedInstanceState
     */
    protected abstract void afterCreate(Bundle savedInstanceState);

    protected <T> T findView(int id) {
        // An unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result.
        return (T) findViewById(id);
    }

    @Override
    protected void onStop() {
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
