/*
 * Calls annotated methods on classes named at run time by a dotted string, passing the held
 * Context and an optional JSONObject. invokeMethod loads the class, obtains a receiver, indexes
 * the class's public methods that carry the given annotation, and caches the result as a ClassInfo
 * per class name behind a weak reference. A collected entry is removed on lookup and rebuilt by
 * the next call. One shared instance from getInstance owns the cache and the Context.
 */
package com.nd.smartcan.commons.util.language;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ClassMap{
	private class ClassInfo{
		private HashMap<String, Method>methodMap;
		Object instance;
		public ClassInfo(){
			methodMap = new HashMap<>();
			instance = null;
		}
		/**
		 * Builds keys such as "open,Context,JSONObject" for open(Context, JSONObject). A method
		 * with no parameters is keyed by its name alone.
		 */
		private String getMethodKey(String method, Class<?>[]typeClzs){
			String key = method;
			for(Class<?>c : typeClzs){
				key += ("," + c.getSimpleName());
			}
			return key;
		}
		public void addMethod(String method, Method methodObj){
			Class<?>[]typeClzs = methodObj.getParameterTypes();
			methodMap.put(getMethodKey(method, typeClzs), methodObj);
		}
		
		public Method getMethod(String method, Class<?>[]typeClzs){
			return methodMap.get(getMethodKey(method, typeClzs));
		}
	}
	
	private HashMap<String, WeakReference<ClassInfo>> mObjectMap;
	private static volatile ClassMap mInstance = null;
	private Context mContext = null;
	
	private ClassMap(Context context){
		mObjectMap = new HashMap<>();
		mContext = context;
	}
	
	private ClassInfo getCachedClassInfo(String className){
		WeakReference<ClassInfo> wf = mObjectMap.get(className);
		if(wf != null){
			ClassInfo classInfo = wf.get();
			if(classInfo != null){
				return classInfo;
			}else{
				mObjectMap.remove(className);
			}
		}
		
		return null;
	}
	
	private Class<?> getClass(String className){
		Class<?> cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			cls = null;
		}
		return cls;
	}
	
	private Object getClassIntance(Class<?> cls){
		Object obj = null;
		try{
			obj = cls.newInstance();
		}catch(Exception e){
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Uses double-checked locking on the volatile field. Only the Context from the first call is
	 * kept, and later arguments are ignored.
	 */
	public static ClassMap getInstance(Context context){
		if(mInstance == null){
			synchronized (ClassMap.class) {
				if(mInstance == null){
					mInstance = new ClassMap(context);
				}
			}
		}
		return mInstance;
	}
	
	public Object  invokeMethod(String methodName, JSONObject extra, Class annotationClass){
		return invokeMethod(methodName, extra,"getInstance",annotationClass);
	}
	
	public Object  invokeMethod(String methodName, JSONObject extra,String getInstanceMethodName, Class annotationClass){
		Object retObj = null;
		if(methodName == null || methodName.length() == 0){
			return null;
		}
		String[] method = new String[2];
		// Splits only when the last dot is past the first character, so "com.a.Foo.run" gives the
		// class "com.a.Foo" and the method "run".
		int index = methodName.lastIndexOf(".");
		if(index > 0){
			method[0] = methodName.substring(0, index);
			method[1] = methodName.substring(index + 1);
		}
		String className = method[0];
		String invokeMethodName = method[1];
		
		//获取对象信息
		ClassInfo classInfo = getCachedClassInfo(className);
		
		if(classInfo == null){
			classInfo = new ClassInfo();
			Class<?> obj = getClass(className);
			if(obj == null){
				return retObj;
			}
			
			// The receiver is the result of a public no-argument method with this name (default
			// "getInstance"). It is called with the Class object as target, which reflection
			// ignores for a static method. Without such a method the public no-argument
			// constructor is used, and a failure leaves a null receiver.
			Method getInstanceMethod = ReflectHelper.getMethod(obj,getInstanceMethodName);
			if(getInstanceMethod != null){
				classInfo.instance = ReflectHelper.invoke(getInstanceMethod, obj);
			}else{
				classInfo.instance = getClassIntance(obj);
			}
			Method[] methods = obj.getMethods();
			for(Method m : methods){
				if(m.getAnnotation(annotationClass) != null){
					classInfo.addMethod(m.getName(), m);
				}
			}
			mObjectMap.put(className, new WeakReference<>(classInfo));
		}
		
		// The signature is chosen by extra: null looks up (Context), and non-null looks up
		// (Context, JSONObject). A method that is unannotated or has another signature yields
		// null.
		Class<?>[]objs = extra == null ? new Class<?>[]{Context.class} : new Class<?>[]{Context.class, JSONObject.class};
		Method m = classInfo.getMethod(invokeMethodName, objs);
		if(m == null){
			return retObj;
		}
		
		
		//调用目标方法
		if(extra == null){
			if(mContext != null){
				retObj = ReflectHelper.invoke(m, classInfo.instance, mContext);
			}else{
				retObj = ReflectHelper.invoke(m, classInfo.instance);
			}
		}else{
			if(mContext != null){
				retObj = ReflectHelper.invoke(m, classInfo.instance, mContext,extra);
			}else{
				retObj = ReflectHelper.invoke(m, classInfo.instance, extra);
			}
				
		}
		
		return retObj;
	}
}
