/*
 * Builds a form-encoded request body from one of three inputs, and converts arbitrary objects into
 * maps through the shared Jackson ObjectMapper. getFormTypedOutput tries a JSON parameter string
 * first, then a POST object, then the URI query parameters, and uses only the first one that is
 * non-null. Object inputs go through turnObjToMap, so both conversions rely on the same mapper
 * configuration.
 */
package com.nd.smartcan.coreimp.restful;

import com.nd.android.smartcan.network.mime.TypedFormUrlEncoded;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class ClientResourceUtilsImp implements IClientResourceUtils {
    private static String TAG = "ClientResourceUtilsImp";

    /**
     * 根据入参构建 TypedOutput，用于转换成RequestBody
     * 优先使用params字段(代表为Form参数), 其对应的json串转换为Map
     * 次优使用postbody字段, 将对象转换为Map
     * 若params postbody都无 则使用QueryParam参数
     *
     * @param paramsString 传入的Form Map的json字符串
     * @param postBody     传入的POST 对象
     * @param queryParams  通过ClientUriInfo 获取的uri中携带的Query参数
     */
    @Override
    public TypedOutput getFormTypedOutput(String paramsString, Object postBody, Map<String, String> queryParams) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        TypedFormUrlEncoded form = new TypedFormUrlEncoded();
        if (paramsString != null) {
            boolean hasError = false;
            try {
                // The JSON must decode to an object; its entries become form fields in the order
                // the parsed map iterates them.
                Map<String, Object> map = ObjectMapperHelper.getObjectMapper().readValue(paramsString, Map.class);
                for (String key : map.keySet()) {
                    Object value = map.get(key);
                    // String.valueOf turns numbers, booleans or nested structures into their
                    // toString form, so {"a":1} yields field a=1; null values are passed on as
                    // null.
                    form.addParam(key, value == null ? null : String.valueOf(value));
                }
            } catch (IOException e) {
                Logger.w(TAG, "TypedOutput genTypedOutput() IOException " + e.getMessage());
                hasError = true;
            }
            // A JSON parse failure is logged and then rethrown as IllegalArgumentException, so
            // callers never receive a partially filled form.
            if (hasError) {
                throw new IllegalArgumentException("mParamsString 格式不正确");
            }
        } else if (postBody != null) {
            Map<String, ?> postQueryMap = turnObjToMap(postBody);
            for (String key : postQueryMap.keySet()) {
                Object value = postQueryMap.get(key);
                form.addParam(key, value == null ? null : String.valueOf(value));
            }
        } else if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                form.addParam(key, queryParams.get(key));
            }
        }
        return form;
    }

    @Override
    public Map<String, String> turnObjToMap(Object obj) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Map<String, String> map = new HashMap<>();
        if (obj == null) return map;
        // convertValue to a raw Map can return non-String values despite the declared type, which
        // is why getFormTypedOutput converts each value with String.valueOf.
        map = ObjectMapperHelper.getObjectMapper().convertValue(obj, Map.class);
        return map;
    }
}
