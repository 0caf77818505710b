package com.nd.smartcan.commons.util.language;

import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 基于反射调用的相关工具类
 */
public final class ReflectHelper {

    private static final String TAG = "ReflectHelper";

    /**
     * 根据类名获取该类的 Class 类对象.
     *
     * @param fullClassName 完整的类名称 full class name
     * @return the class
     */
    public static Class<?> getClass(String fullClassName) {
        Class<?> objClz = null;
        try {
            objClz = Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
           // Failures are logged and null is returned instead of thrown, so callers must check for
           // null.
           Logger.w(TAG, "" + e.getMessage());
        }

        return objClz;
    }

    /**
     * 根据类名和构造方法中的参数获取指定类的构造方法实例 Constructor.
     *
     * @param fullClassName   完整的类名称 full class name
     * @param objClz          对象实例化需要参数的类型 objClz
     * @return  :类的构造方法实例 Constructor 类的构造方法实例 the class construct
     */
    public static Constructor<?> getClassConstruct(String fullClassName, Class<?>... objClz) {
        try {
            return Class.forName(fullClassName).getConstructor(objClz);
        } catch (ClassNotFoundException e) {
           Logger.w(TAG, "" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.w(TAG, "" + e.getMessage());
        }

        return null;
    }

    /**
     * 根据 Class 类对象获取该对象的实例.
     *
     * @param objClz 类对象 objClz
     * @return   : * 类对象的实例 类对象的实例 the class instance
     */
    public static Object getClassInstance(Class<?> objClz) {
        Object objCls = null;
        try {
            objCls = objClz.newInstance();
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }

        return objCls;
    }

    /**
     * Index 0 is this method's own frame, so index 1 is its caller: calling from foo() returns
     * "foo".
     */
    public static String getCurrentMethodName(){
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        return stackElements[1].getMethodName();
    }


    /**
     * 根据反射方法实例,实例对象实例,方法的参数实例 调用反射方法 Method.
     *
     * @param method       方法 Method 方法的实例 the method
     * @param rcv          反射方法的实例对象 the rcv
     * @param args         the args
     * @return   : * 对象实例 对象实例 rcv
     * 如果 rcv == null 则调用静态方法,如果不是静态方法则返回null
     */
    public static Object invoke(Method method, Object rcv, Object... args) {
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException. A wrong
        // argument count or type raises IllegalArgumentException. Both are only logged, so a null
        // return may also mean failure, not just a null or void result.
        try {
            return method.invoke(rcv, args);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.w(TAG, "" + e.getMessage());
        }  catch (RuntimeException e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return null;
    }

    /**
     * Finds public methods only, inherited ones included. Lookup failures are dropped without
     * logging.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes){
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException | RuntimeException e) {
        }

        return null;
    }

    public static Class getSuperClassGenericType(Class clazz) {
        return getSuperClassGenericType(clazz, 0);
    }

    /**
     * Returns Object.class when the superclass is not parameterized, when index is out of range,
     * or when the argument is not a plain Class. For A extends Base<String, List<Integer>>, index
     * 0 gives String.class and index 1 gives Object.class.
     */
    public static Class getSuperClassGenericType(Class clazz, int index) throws IndexOutOfBoundsException {
        Type genType = clazz.getGenericSuperclass();

        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }

        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

        if (index >= params.length || index < 0) {
            return Object.class;
        }

        if (!(params[index] instanceof Class)) {
            return Object.class;
        }

        return (Class) params[index];
    }

    /**
     * 由类名获取该类的实例对象.
     *
     * @param className 类名称 class name
     * @return class instance
     */
    public static Object getClassInstance(String className){
        Object classInstance = null;
        try {
            classInstance = Class.forName(className).newInstance();
        } catch (java.lang.InstantiationException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "" + e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        }
        return classInstance;
    }



    /**
     * Gets classIntance.
     * @deprecated {@link #getClassInstance}
     * @param clazz the clazz
     * @return the classIntance
     */
    @Deprecated
    public static Object getClassIntance(Class<?> clazz){
        return getClassInstance(clazz);
    }
   /**
     * Gets classIntance.
     * @deprecated {@link #getClassInstance}
     * @param clazz the clazz
     * @return the classIntance
     */
    @Deprecated
    public static Object getClassIntance(String clazz){
        return getClassInstance(clazz);
    }


}
