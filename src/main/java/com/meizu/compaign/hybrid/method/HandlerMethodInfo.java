// Missing piece of the in-tree Meizu campaign hybrid library: calls a handler's @HandlerMethod
// from a page's hybrid link and sends the result (or events) back to the page.
package com.meizu.compaign.hybrid.method;

import android.net.Uri;
import android.webkit.WebView;

import com.meizu.compaign.hybrid.DebugHybrid;
import com.meizu.compaign.hybrid.callback.Native2Js;
import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Stateless: invoke picks a handler method by name, builds each argument from its parameter
 * annotation, and posts the outcome to the page's callback.
 */
public class HandlerMethodInfo {
    public static final String PARAM_CALLBACK = "callback";

    /** Receives a handler's events; each goes to the page's callback as a notifyWeb call. */
    public interface EventSourceListener {
        void onEvent(Object data);
    }

    /** Answers the page's call later; the result goes to the page's callback. */
    public interface InvokeWebCallback {
        void onResult(Object result);
    }

    private HandlerMethodInfo() {
    }

    public static void invoke(BaseUrlHandler handler, String methodName, Uri uri, final WebView webView) {
        // The callback query value names the page function; when the link has none, no result or
        // event is ever sent back.
        final String callback = uri.getQueryParameter(PARAM_CALLBACK);
        for (Method m : handler.getClass().getMethods()) {
            // Only public methods annotated @HandlerMethod match; the first one getMethods lists
            // is called and the loop returns after it, so other methods of the same name are never
            // tried.
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(HandlerMethod.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            Annotation[][] notes = m.getParameterAnnotations();
            Object[] args = new Object[types.length];
            ResultObject result;
            try {
                // A parameter with none of the handled annotations gets null.
                for (int i = 0; i < types.length; i++) args[i] = argument(uri, types[i], notes[i], callback, webView);
                result = new ResultObject(0, m.invoke(handler, args));
            } catch (Exception e) {
                DebugHybrid.log(webView, "call " + methodName + " failed: " + e);
                // Reflection wraps the handler's own exception, so the page gets that cause's text
                // with code -1; a NumberFormatException thrown by argument has no cause and is
                // reported itself.
                result = new ResultObject(-1, String.valueOf(e.getCause() != null ? e.getCause() : e));
            }
            // A void method sends nothing here; it can still answer later through an
            // InvokeWebCallback or EventSourceListener argument.
            if (callback != null && m.getReturnType() != void.class) {
                Native2Js.from(null).invokeWeb(callback, result, webView);
            }
            return;
        }
        DebugHybrid.log(webView, "no method " + methodName + " in " + handler.getClass().getName());
    }

    /**
     * Returns the value for the first annotation it recognizes among the parameter's annotations;
     * with none, null.
     */
    private static Object argument(Uri uri, Class<?> type, Annotation[] notes, final String callback, final WebView webView) {
        for (Annotation a : notes) {
            if (a instanceof EventListener) {
                return new EventSourceListener() {
                    @Override
                    public void onEvent(Object data) {
                        if (callback != null) {
                            // Unlike a call's result, each event is sent with
                            // Native2Js.JS_COMMAND_EVENT set as its method, wrapped with code 0,
                            // and may be sent any number of times.
                            Native2Js.from(null).setMethod(Native2Js.JS_COMMAND_EVENT)
                                    .invokeWeb(callback, new ResultObject(0, data), webView);
                        }
                    }
                };
            }
            if (a instanceof CallBack) {
                return new InvokeWebCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (callback != null) Native2Js.from(null).invokeWeb(callback, new ResultObject(0, result), webView);
                    }
                };
            }
            if (a instanceof Parameter) {
                String value = uri.getQueryParameter(((Parameter) a).value());
                // A missing query value is null for object types; primitives get a default
                // instead, such as int 0, long 0L, or boolean false, since parseBoolean(null) is
                // false.
                if (value == null && !type.isPrimitive()) return null;
                // Integers are parsed even for a Number parameter, so "?count=5" gives Integer 5;
                // a non-numeric value throws, and invoke reports that as a failed call.
                if (type == int.class || type == Integer.class || type == Number.class) return value == null ? 0 : Integer.parseInt(value);
                if (type == long.class) return value == null ? 0L : Long.parseLong(value);
                if (type == boolean.class) return Boolean.parseBoolean(value);
                return value;
            }
        }
        return null;
    }
}
