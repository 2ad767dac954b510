/*
 * Builds a dynamic proxy for any interface. Its handler answers equals and hashCode by identity,
 * gives other Object methods a fixed name string, and answers every interface method with the
 * default value for its return type.
 */
package org.velreren.video.module.icommunication;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands for a module API when no module gives it: every method does nothing and returns the
 * default value of its return type.
 */
public class EmptyModuleApi {

    @SuppressWarnings("unchecked")
    public static <T> T newDefaultImplApi(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // equals, hashCode and toString also reach the handler, so they are answered here
                // rather than returning defaults, which would make equals always false.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            // Any other Object method that reaches the handler, toString in
                            // practice, gets the interface name plus "@empty".
                            return api.getName() + "@empty";
                    }
                }
                return defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * Primitive return types need boxed non-null values, because Proxy throws NullPointerException
     * when a handler returns null for a primitive return type.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == int.class) {
            return 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        }
        // References and void fall through to null.
        return null;
    }
}
