/*
 * Handles throttling for HTTP 429 and 503. The delay comes from a digit-only Retry-After header,
 * or 60 seconds by default, and is turned into an absolute epoch-millisecond deadline. That
 * deadline is inserted or updated per key through RetryDao, and a busy-service toast may follow.
 * isShouldReturn then compares the stored deadline with the current time to decide whether to
 * block a key. getRetryAfterResourceException builds the 429 exception that callers can return
 * while a key is blocked.
 */
package com.nd.smartcan.frame.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.core.restful.AbsExtendedRequestDelegate;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.frame.R;
import com.nd.smartcan.frame.defaultBusiness.RetryBean;
import com.nd.smartcan.frame.defaultBusiness.RetryDao;
import com.nd.smartcan.frame.smtDao.DaoResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class HttpCodeUtils {

    public static String LAST_SHOW_TIMES = "lastShowTime";

    /**
     * isShouldMessage reads this option, and a value of false in any letter case turns the message
     * off.
     */
    public static final String _MAF_TAKE_OVER_RETRY_AFTER ="X-Maf-Retry-After-Takeover";//设置是否接管返回值（如果接管后不会在拦截内部toast显示）


    /**
     * 创建retry-after shareprence
     * @param context
     * @return
     */
    public  static SharedPreferencesUtil createRetryAfterShare(Context context){
        return   new SharedPreferencesUtil(context, "maf_RetryAfter");
    }


    /**
     * The code stays 0 when the exception or its status is null, and 0 never qualifies. The delay
     * is 60 when the exception is null or its response has no digit-only Retry-After header.
     */
    public static void dealWithRetryAfter(boolean shouldToast,String key,Context context,ResourceException rException,RetryDao dao){

        int code = 0;
        int defaultSecond = 60;
        //判断状态码是否需要处理 ====设置；
        if(rException != null && rException.getStatus() != null){
            code = rException.getStatus().getCode();
        }
        final int retryAfter = rException != null ? retryAfter(rException.getHttpResponse(), defaultSecond) : defaultSecond;

        dealWithRetryAfter(shouldToast,key, context,dao, code, retryAfter);
    }

    /**
     * Does nothing unless the code is 429 or 503. Example: retryAfter 120 at time 1,000,000 ms
     * stores a deadline of 1,120,000 ms under key. The toast is shown even if storing fails.
     */
    public static void dealWithRetryAfter(boolean shouldToast,String key,Context context,RetryDao dao,int code,int retryAfter){
        //判断状态码是否需要处理 ====设置；
        if(isCodeShouldRetryAfter(code)){
            final long retryTimes = getRealTime(retryAfter);
            final boolean success = insertOrUpdateData(dao,key, retryTimes);//更新或者设置
            Logger.i("RetryAfterInterceptor", "insert or update retryAfter times success "+success+" retryAfterSecond "+retryAfter+" 秒");
            if(shouldToast) {
                makeToastByAysncTask(context,R.string.smartcanframe_network_service_busy);
            }
        }
    }




    /**
     * 得到当前毫秒数+retrySecond秒
     * @param retrySecond
     * @return 毫秒数（挺大的一个很长的long值）
     */
    public static long getRealTime(int retrySecond) {
        // The 1000L literal makes the product a long, so any int second count fits. Example: 60
        // becomes 60,000 ms.
        long milliTime = retrySecond*1000L;
        long time = System.currentTimeMillis();
        return time+milliTime;
    }

    /**
     * 判断当前时间距给定时间是否已超过 second 秒
     */
    public static boolean isGreatTime(Long time, int second) {
        // A null time throws NullPointerException on unboxing. Example: a time 10,000 ms ago with
        // second 5 gives 10,000 > 5,000, so the result is true.
        return System.currentTimeMillis() - time > second * 1000;
    }

    /**
     * 去掉查询参数，只保留协议、主机、端口与路径
     * @return
     */
    public static String getApi(String key){

        if(key == null || key.length()<=0){
            return null;
        }
        try {

            URL url = new URL(key);
            int port = url.getPort();
            if(port>0) {
                return url.getProtocol() +"://"+ url.getHost() +":"+ port + url.getPath();
            }else{
                return url.getProtocol() +"://"+ url.getHost() + url.getPath();
            }

        } catch (MalformedURLException e) {
            // Text with no protocol or an unknown protocol ends here and returns null.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 基于数据存在，判断是否获取数据为空，或者差距为零,
     * 为零的时候 判断应该拦截就要 不应该拦截就走下面的逻辑
     * @param dao
     * @param key
     * @return true 代表拦截,  false 代表继续走
     */
    public static boolean isShouldReturn(RetryDao dao,String key) {

        boolean shouldReturn = false;
        // When no row exists for the key, the key was never throttled and the result stays false.
        final RetryBean retryBean = dao.queryForId(key);
        //取出时间
        if(retryBean != null){
            long preSeconds =  retryBean.getCan_retry_millisecond();
            // A negative stored deadline is treated as 0, which is always past, so it never
            // blocks.
            if(preSeconds <=0){
                preSeconds = 0;
            }
            long currentTime = System.currentTimeMillis();
            // Blocks only while now is strictly before the deadline. Example: deadline 1,120,000
            // and now 1,100,000 gives -20,000, so the result is true.
            if (currentTime -preSeconds < 0) {//还未到可重试的时间，应该继续保持拦截
                shouldReturn = true;
            }
            if(shouldReturn){
                Logger.i("RetryAfterInterceptor", "api return "+key+" retry times "+preSeconds+" currentTimes"+currentTime+" isShouldReturn"+shouldReturn);
            }
        }
        return shouldReturn;
    }

    /**
     * 插入数据
     * 有更新就更新，无更新就插入
     * @param dao
     * @param api
     * @param retry_millisecond
     * @return
     */
    public static boolean insertOrUpdateData(RetryDao dao,String api,long retry_millisecond){

        boolean shouldReturn = false;
        RetryBean bean = new RetryBean();
        bean.setApi(api);
        bean.setCan_retry_millisecond(retry_millisecond);

        // The lookup only chooses between insert and update. Both paths write the new deadline
        // over any earlier one. The result is true for a successful insert or when at least one
        // row is updated.
        final RetryBean query = dao.queryForId(api);
        if(query ==null) {
            shouldReturn = dao.insert(bean);
        }else {
            int update = dao.update(bean);
            shouldReturn = update>0;
        }
        return shouldReturn;
    }

    public static boolean isInt(String paramString) {
        if ((paramString != null) && (paramString.length() > 0)) {
            // Only unsigned digit strings pass, so values such as -1, 1.5 or an HTTP date return
            // false and the default is used.
            return Pattern.matches("\\d+", paramString);
        }
        return false;
    }

    /**
     * 得到返回 headers 中的Retry-After 或者默认值
     */
    public static int retryAfter(HttpResponse httpResponse, int defaultValue) {
        if (httpResponse == null) {
            return defaultValue;
        }
        Header[] headers = httpResponse.getHeaders("Retry-After");
        return retryAfter(headers, defaultValue);
    }

    public static int retryAfter(DaoResponse daoResponse, int defaultValue) {
        if (daoResponse == null) {
            return defaultValue;
        }
        // Entries are visited in HashMap order, so when several casings of the name are present,
        // which one wins is not fixed. Non-numeric values are skipped.
        HashMap<String, String> headers = daoResponse.header();
        // The header name is matched in any casing.
        if (headers != null) {
            for (String name : headers.keySet()) {
                String retryValue = headers.get(name);
                if ("Retry-After".equalsIgnoreCase(name) && isInt(retryValue)) {
                    return Integer.valueOf(retryValue);
                }
            }
        }
        return defaultValue;
    }

    /**
     * 从 headers 中取第一个合法的 Retry-After 值，没有则返回默认值
     */
    public static int retryAfter(Header[] headers, int defaultValue) {
        if (headers != null && headers.length > 0) {
            // The first Retry-After header with a digit-only value wins. Later headers and
            // non-numeric values are ignored, and the name match is case-insensitive.
            for (Header header : headers) {
                if (header != null && "Retry-After".equalsIgnoreCase(header.getName())) {
                    String retryValue = header.getValue();
                    if (isInt(retryValue)) {
                        defaultValue = Integer.valueOf(retryValue);
                        return defaultValue;
                    }
                }
            }
        }
        return defaultValue;
    }




    public   static  ResourceException getRetryAfterResourceException(String key){

        return getRetryAfterResourceException(key,"");
    }


    public static ResourceException getRetryAfterResourceException(String key,String retryTag) {
        Logger.i("RetryAfterInterceptor", "api return " + key +retryTag);
        //构建了一个正常请求会出现的状态,在接口多调用时进行返回
        com.nd.smartcan.core.restful.Status status = new com.nd.smartcan.core.restful.Status(429, "same Api request,api = "+ key +",tag="+retryTag+"，---Retry-After has not done--- ，see  RetryAfterInterceptor log ,请业务不要直接用这里的异常描述做toast显示内容！");
        return new ResourceException(status);
    }


    /**
     判断异常的状态码是否可以做Retry后置处理
     */
    public static boolean isCodeShouldRetryAfter(ResourceException rException) {
        if (rException != null && rException.getStatus() != null) {
            return isCodeShouldRetryAfter(rException.getStatus().getCode());
        }
        return false;
    }

    /**
     判断是否可以做Retry后置处理
     */
    public static boolean isCodeShouldRetryAfter(int code) {
        // Every other code returns false, including 0 from a missing status.
        if (code == 429||code==503) {
            return true;
        }
        return false;
    }
    
    /**
     是否弹出提示信息
     */
    public static boolean isShouldMessage(IExtendedRequestDelegate delegate) {
        boolean shouldMessage = true;
        // Messages stay on by default, and a null delegate or another delegate type gives true.
        // The option is compared through its string form, so a Boolean false also turns messages
        // off.
        if (delegate !=null && delegate instanceof AbsExtendedRequestDelegate) {
            Object optionsByKey = ((AbsExtendedRequestDelegate) delegate).getOptionsByKey(_MAF_TAKE_OVER_RETRY_AFTER);
            if(optionsByKey!=null && "false".equalsIgnoreCase(optionsByKey+"")){
                shouldMessage =false;
            }
        }
        return shouldMessage;
    }




    
    /**
     * 反馈状态码,通过AsyncTask在主线程中toast一下
     * @param context
     */
    public static void makeToastByAysncTask(final Context context,final int resId){
        // The background step does nothing. The task only carries the toast to onPostExecute,
        // which AsyncTask runs on the main thread.
        AsyncTask<Void, Void, Void> toastTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                Toast.makeText(context.getApplicationContext(),resId,Toast.LENGTH_LONG).show();

            }
        };
        // execute queues this task behind other AsyncTasks on the default serial executor.
        toastTask.execute();
    }



}
