/*
 * Wraps java.util.ServiceLoader and keeps only the providers whose class carries @Service naming
 * exactly the requested interface. Every provider is instantiated and filtered once, in the
 * constructor, and iteration walks that fixed list.
 */
package com.nd.sdp.android.serviceloader;

import com.nd.sdp.android.serviceloader.annotation.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 加载接口的实现：META-INF/services/&lt;接口名&gt; 中列出、且以 @Service(接口) 标明的类
 */
public final class AnnotationServiceLoader<T> implements Iterable<T> {

    private final List<T> services = new ArrayList<T>();

    private AnnotationServiceLoader(Class<T> service) {
        // Uses this class's own class loader rather than the thread context loader, so providers
        // must be visible to it.
        for (T impl : ServiceLoader.load(service, AnnotationServiceLoader.class.getClassLoader())) {
            Service annotation = impl.getClass().getAnnotation(Service.class);
            // Compared by identity: a provider annotated with a superinterface or another
            // interface is dropped even if it implements the requested one, and an unannotated
            // provider is always dropped.
            if (annotation != null && annotation.value() == service) {
                services.add(impl);
            }
        }
    }

    public static <T> AnnotationServiceLoader<T> load(Class<T> service) {
        return new AnnotationServiceLoader<T>(service);
    }

    @Override
    public Iterator<T> iterator() {
        return services.iterator();
    }
}
