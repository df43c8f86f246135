package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.module.idriver.IModule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 模块代理工厂: 已载入的模块实现了所要的代理接口时返回该模块；
 * 没有模块时返回一个什么也不做的代理，方法返回 false、0 或 null。
 */
public class ProxyFactory {

    private ProxyFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T createProxy(Class<T> proxyClass) {
        for (IModule module : ModuleManager.instance().getLoadedModules()) {
            if (proxyClass.isInstance(module)) {
                return (T) module;
            }
        }
        return (T) Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class<?>[]{proxyClass}, new AbsentModuleHandler(proxyClass));
    }

    /**
     * 模块不存在时的代理
     */
    private static class AbsentModuleHandler implements InvocationHandler {
        private final Class<?> mProxyClass;

        AbsentModuleHandler(Class<?> proxyClass) {
            mProxyClass = proxyClass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return mProxyClass.getName() + "(absent)";
                }
            }
            Class<?> type = method.getReturnType();
            if (!type.isPrimitive() || type == void.class) {
                return null;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == char.class) {
                return '\0';
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == double.class) {
                return 0d;
            }
            if (type == byte.class) {
                return (byte) 0;
            }
            if (type == short.class) {
                return (short) 0;
            }
            return 0;
        }
    }
}
