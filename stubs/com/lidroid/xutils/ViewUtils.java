// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: annotation-driven view injection.
// @ContentView sets the activity's layout, @ViewInject fields get findViewById, @OnClick and
// @OnItemClick methods are bound as listeners of the views with the given ids.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    private interface Finder {
        View find(int id);
    }

    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); isAppClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        bind(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(Object handler, final View root) {
        bind(handler, new Finder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private static boolean isAppClass(Class<?> c) {
        if (c == null) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
                || name.startsWith("javax.") || name.startsWith("dalvik."));
    }

    private static void bind(Object handler, Finder finder) {
        // superclasses first, so that a subclass's binding of the same id wins
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = handler.getClass(); isAppClass(c); c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    injectField(handler, field, finder.find(inject.value()));
                }
            }
            // Only @OnClick and @OnItemClick are bound; other xUtils event annotations such as
            // @OnLongClick have no effect here.
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        bindClick(handler, method, finder.find(id), id);
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    method.setAccessible(true);
                    for (int id : onItemClick.value()) {
                        bindItemClick(handler, method, finder.find(id), id);
                    }
                }
            }
        }
    }

    private static void injectField(Object handler, Field field, View view) {
        if (view == null) {
            Log.w(TAG, "no view for field " + field);
            return;
        }
        if (!field.getType().isInstance(view)) {
            Log.e(TAG, "view " + view.getClass().getName() + " does not fit field " + field);
            return;
        }
        try {
            field.setAccessible(true);
            field.set(handler, view);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void bindClick(final Object handler, final Method method, View view, int id) {
        if (view == null) {
            Log.w(TAG, "no view 0x" + Integer.toHexString(id) + " for " + method);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(handler, method, v);
            }
        });
    }

    private static void bindItemClick(final Object handler, final Method method, View view, int id) {
        if (view == null) {
            Log.w(TAG, "no view 0x" + Integer.toHexString(id) + " for " + method);
            return;
        }
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                call(handler, method, parent, v, position, rowId);
            }
        };
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setOnItemClickListener(listener);
            return;
        }
        // e.g. a pull-to-refresh wrapper that passes the listener on to its inner list
        try {
            Method setter = view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class);
            setter.setAccessible(true);
            setter.invoke(view, listener);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, view.getClass().getName() + " takes no OnItemClickListener, for " + method);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        }
    }

    private static void call(Object handler, Method method, Object... args) {
        int count = method.getParameterTypes().length;
        // Listener arguments beyond the method's parameter count are dropped, so a handler
        // declared with fewer parameters still runs here; for a method declared with
        // onClick(View), only the clicked view is passed.
        Object[] used = new Object[Math.min(count, args.length)];
        System.arraycopy(args, 0, used, 0, used.length);
        try {
            method.invoke(handler, used);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }
}
