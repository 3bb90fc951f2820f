package com.belbelix.sdk.vast.util;

/**
 * An invocation factory for reflection.
 */
public class ReflectionFactory {

    /**
     * Created once in the static initializer; forObject always delegates to it.
     */
    private static ReflectionFactory instance;

    static {
        instance = new ReflectionFactory();
    }

    /**
     * Get a reflection instance for invoking on the given object. Used for instance methods. If
     * this method is used for static methods as well, set the target class with {@link ReflectionHelper.Invocation#setTargetClass(Class)}.
     *
     * @param object     the object
     * @param methodName the method name
     * @return the reflection instance
     */
    public static ReflectionHelper.Invocation forObject(Object object, String methodName) {
        return instance.createInvocation(object, methodName);
    }

    /**
     * A new Invocation per call, so builders are never shared between callers.
     */
    public ReflectionHelper.Invocation createInvocation(Object object, String methodName) {
        return new ReflectionHelper.Invocation(object, methodName);
    }
}
