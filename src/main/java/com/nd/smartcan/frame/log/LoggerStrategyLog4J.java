/*
 * Adapts the Logger strategy interface to an ILogger, mapping each level call to its matching
 * ILogger method, with verbose mapped to trace. Without an ILogger every call is dropped, and
 * write routes Android Log priorities to the same methods.
 */
package com.nd.smartcan.frame.log;

import android.util.Log;

import com.nd.smartcan.commons.util.logger.ILoggerStrategy;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.logger.LoggerStrategyRelease;

@Deprecated
public class LoggerStrategyLog4J implements ILoggerStrategy{
    
    private ILogger mLogger = null;
    
    public LoggerStrategyLog4J(ILogger logger){
        this.mLogger = logger;
    }
    
    public LoggerStrategyLog4J(){
    }
    
    /**
     * Installs LoggerStrategyRelease, not this class, so the two calls below go through that
     * strategy.
     */
    public static void main(String[] args) {
        
        Logger.setStrategy(new LoggerStrategyRelease());
        Logger.i("scj", "This is debug scj info .");
        Logger.e("scj", "This is debug scj error.");
    }
    
    /** {@inheritDoc} */
    @Override
    public void d(String tag, String msg) {
        // The no-argument constructor leaves mLogger null, hence the guard in each method.
        if (mLogger!=null) {
            mLogger.debug(tag, msg);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void e(String tag, String msg) {
        if (mLogger!=null) {
            mLogger.error(tag, msg);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void i(String tag, String msg) {
        if (mLogger!=null) {
            mLogger.info(tag, msg);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void v(String tag, String msg) {
        if (mLogger!=null) {
            mLogger.trace(tag, msg);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void w(String tag, String msg) {
        if (mLogger!=null) {
            mLogger.warn(tag, msg);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void write(int logLevel, String tag, String msg) {
        switch (logLevel) {
            case Log.ERROR:// e
                this.e(tag, msg);
                break;
            case Log.WARN: // w
                w(tag, msg);
                break;
            case Log.INFO: // i
                i(tag, msg);
                break;
            case Log.DEBUG: // d
                d(tag, msg);
                break;
            case Log.VERBOSE: // v
                v(tag, msg);
                break;
            // Any other value, such as Log.ASSERT (7), falls through here and is written as trace.
            default: // 其他等级按 v 输出
                v(tag, msg);
                break;
        }
    }
}
