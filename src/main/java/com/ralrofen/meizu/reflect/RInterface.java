/*
 * Lets an arbitrary object implement an interface at runtime. newInstance builds a
 * java.lang.reflect.Proxy whose handler forwards each interface call, by method name, to that
 * delegate object through an RInstance.
 */
package com.ralrofen.meizu.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 接口反射
 */
public class RInterface extends RClass {

    /**
     * 初始化待映射Class
     *
     * @param className 待映射类名（带包名）
     * @param classLoader ClassLoader
     */
    public RInterface(String className, ClassLoader classLoader) throws ClassNotFoundException {
        super(className, classLoader);
    }

    /**
     * 初始化待映射Class
     *
     * @param className 待映射类名（带包名）
     */
    public RInterface(String className) throws ClassNotFoundException {
        super(className);
    }

    /** 初始化待映射Class */
    public RInterface(Class<?> classObj) {
        super(classObj);
    }

    /** 根据唯一参数创建该接口的代理实例 */
    @Override
    public <T> T newInstance(Object... params) {
        // Exactly one argument, the delegate, is required; a null array, no arguments or several
        // arguments all throw.
        if ((params == null) || (params.length != 1)) {
            throw new IllegalArgumentException("This parameter accept only one");
        }

        return (T) Proxy.newProxyInstance(classObj.getClassLoader(),
            new Class[] { classObj }, new ProxyHandler(params[0]));
    }

    /** 创建代理实例，然后对其进行包装，可以调用RExecutor提供的方法 */
    @Override
    public RInstance newWrappedInstance(Object... params) {
        return new RInstance(this, newInstance(params));
    }

    static class ProxyHandler implements InvocationHandler{

        private Object target;

        ProxyHandler(Object t) {
            this.target = t;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            RInstance instance = new RInstance(target);
            Object res = null;
            try {
                // First tries a same-named method with exactly the interface method's parameter
                // types.
                Method innerMethod = instance.getMethod(method.getName(), method.getParameterTypes());
                res = innerMethod.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // Otherwise falls back to a same-named method taking one Object[] and passes all
                // arguments as that array; if that method is also absent, NoSuchMethodException
                // propagates out of the proxy call.
                Method m = instance.getMethod(method.getName(), Object[].class);
                res = m.invoke(target, new Object[]{ args });
            }

            return res;
        }
    };

}
