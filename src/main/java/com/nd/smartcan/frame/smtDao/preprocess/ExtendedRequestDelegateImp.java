/*
 * Gives SecurityDelegate hooks a view of one DaoRequest and write access to its headers. The
 * header builder is the same object the interceptor later builds from, so setRequestHead changes
 * reach the sent request. setUrlAndEncode leaves the wrapped request as it is and stores a
 * replacement in resetRequest. getResetRequest hands that replacement out and clears it when
 * asked. The URL getters encode or parse the wrapped request's URL on each call.
 */
package com.nd.smartcan.frame.smtDao.preprocess;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.AbsExtendedRequestDelegate;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.NewDaoConstants;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class ExtendedRequestDelegateImp extends AbsExtendedRequestDelegate
{
    private final DaoHeader.Builder header;
    private final DaoRequest request;

    /**
     * Null until setUrlAndEncode runs with a non-null URL.
     */
    private DaoRequest resetRequest;

    public ExtendedRequestDelegateImp(DaoHeader.Builder header, DaoRequest request)
    {
        super();
        this.header = header;
        this.request = request;
    }

    /**
     * With needReset true the stored request is returned and cleared, so a second call gives null
     * until the URL is set again.
     */
    public DaoRequest getResetRequest(boolean needReset)
    {
        DaoRequest value = resetRequest;
        if(needReset)
        {
            resetRequest = null;
        }
        return value;
    }

    @Override
    public List<Header> getHeaders()
    {
        // Copies the builder's current state into a DaoHeader and lists each name with its value;
        // returns null, not an empty list, when there is no builder or no header.
        if (header != null)
        {
            DaoHeader header_ = new DaoHeader(header);
            Set<String> keys = header_.names();
            if (keys != null && keys.size() > 0)
            {
                List<Header> list = new ArrayList<Header>();
                for (String key : keys)
                {
                    Header header = new BasicHeader(key, header_.get(key));
                    list.add(header);
                }
                return list;
            }
        }
        return null;
    }

    @Override
    public String getHost()
    {
        if (request != null)
        {
            String url = request.url();
            return getHost(url);
        }
        return null;
    }

    @Override
    public int getMethod()
    {
        // Needs a non-null request; the method string is mapped to its number by NewDaoConstants.
        String type = request.method();
        return NewDaoConstants.getMethodInt(type);
    }

    @Override
    public Object getOptionsByKey(String key)
    {
        try
        {
            if(request == null)
            {
                return null;
            }
            if(request.extendInfo() == null)
            {
                return null;
            }
            String value = request.extendInfo().get(key);
            if (value == null)
            {
                return null;
            }
            // Keys are matched exactly; a present value for "_maf_should_retry" becomes true only
            // for "true" in any letter case, as Boolean.valueOf does.
            if("_maf_should_retry".equals(key))
            {
                //是否去重试的规则判断
                return Boolean.valueOf(value);
            }
            else if("_maf_should_retry_code".equals(key))
            {
                // Codes are colon-separated: "500:502" gives [500, 502]; a non-numeric part throws
                // NumberFormatException, which the catch turns into null.
                String[] codes = value.split(":");
                List<Integer> list = new ArrayList<Integer>();
                for (String code : codes)
                {
                    list.add(Integer.valueOf(code));
                }
                //需要重试的code
                return list;
            }
            //默认返回的是字符串,由使用方自行处理
            return value;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("ExtendedRequestDelegateImp", "获取getOptionsByKey失败 "+key+" "+e.getMessage());
        }
        return null;
    }

    @Override
    public String getURI()
    {
        if (request != null)
        {
            return getURI(request.url());
        }
        return null;
    }

    @Override
    public String getUrl()
    {
        if (request != null)
        {
            String url = request.url();
            if(url != null)
            {
                // Encodes the wrapped request's URL on each call without changing the request.
                return DaoUtils.httpUrlEncode(url);
            }
        }
        return null;
    }

    @Override
    public void setRequestHead(String name, String value)
    {
        Logger.i("ExtendedRequestDelegateImp", "业务添加头部 name={" + name + "}");
        if (header != null)
        {
            // A Cookie value is split at its first '=': "sid=a=b" gives name "sid" and value "a=b"
            // for DaoUtils.addNewCookie, while a value without '=' sets Cookie to null.
            if(name.equalsIgnoreCase("Cookie"))
            {
                int i = value.indexOf('=');
                if(i == -1)
                {
                    header.set("Cookie",null);
                }
                else
                {
                    String key = value.substring(0,i);
                    String value_ = value.substring(i + 1);
                    DaoUtils.addNewCookie(header,key,value_);
                }
            }
            else
            {
                header.add(name, value);
            }
		}
		else
		{
			Logger.e("ExtendedRequestDelegateImp", "添加头部失败 header is null ");
		}
	}

    @Override
    public void setUrlAndEncode(String url)
    {
        if(url == null)
        {
            return;
        }
        //未经过编码处理的url
        if(request != null)
        {
            // Same encode and DNS steps as the interceptor's URL building, but placeholders are
            // not filled; the replacement takes the shared builder's headers as they are at this
            // moment.
            url = DaoUtils.httpUrlEncode(url);
            DaoHeader.Builder builder = request.headers().newBuilder();
            DaoHeader option = request.extendInfo();
            url = DaoUtils.getAfterDnsString(builder, option, url);
            resetRequest = request.newBuilder().url(url).headers(header.build()).build();
        }
    }

    /**
     * 返回接口地址中的服务器地址
     *
     * @param urlSource 接口地址
     * @return 如果解析失败，返回空字符串,否则返回服务器地址
     */
    protected static String getHost(String urlSource)
    {
        try
        {
            URI uri = URI.create(urlSource);
            return uri.getAuthority();
        }
        catch (Exception e)
        {
            Logger.e("ExtendedRequestDelegateImp", e.getMessage());
            return "";
        }
    }

    /**
     * 获取接口地址的URI部分
     *
     * @param urlSource 接口地址
     * @return 如果解析失败，返回空字符串,否则返回URI
     */
    protected static String getURI(String urlSource)
    {
        String host = getHost(urlSource);
        if (!TextUtils.isEmpty(host))
        {
            int nIndex = urlSource.indexOf(host);
            if (nIndex < 0)
            { return ""; }
            return urlSource.substring(nIndex + host.length());
        }
        return "";
    }
}
