package com.belbelix.sdk.vast.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper that does the "dirty" work in case you want to call java methods reflectively.
 */
public class ReflectionHelper {

    /**
     * Internal use only. Finds a method with the given name, looking through a class hierarchy.
     *
     * @param initialClass the class to start looking at
     * @param name         the method's name
     * @param params       the method's parameter types
     * @return the method reference
     * @throws NoSuchMethodException If a method was not found
     */
    private static Method findMethod(final Class<?> initialClass, final String name, final Class<?>... params) throws NoSuchMethodException {
        // Walks up through superclasses, so an inherited non-public method can be found;
        // interfaces are not searched.
        Class<?> clazz = initialClass;
        while (clazz != null) {
            try {
                // getDeclaredMethod needs exact parameter types, so the types given to
                // addParameter must match the declaration, not a subtype.
                return clazz.getDeclaredMethod(name, params);
            } catch (final NoSuchMethodException exception) {
                // Ignore exception and continue searching on super class
                clazz = clazz.getSuperclass();
            }
        }
        // Reached when the hierarchy is exhausted or when initialClass is null, as with a null
        // receiver and no target class.
        throw new NoSuchMethodException();
    }

    /**
     * Builder for one reflective call; parameter types and arguments are kept in parallel lists in
     * the order they were added.
     */
    public static class Invocation {

        private final Object receiver;
        private final String methodName;
        private final List<Class<?>> parameterTypes;
        private final List<Object> arguments;
        private Class<?> targetClass;
        private boolean useNullReceiver;
        private boolean accessible;

        /**
         * Construct a new invocation for the given receiver.
         *
         * @param receiver the receiver
         */
        public Invocation(Object receiver, String methodName) {
            this.receiver = receiver;
            this.methodName = methodName;
            this.parameterTypes = new ArrayList<Class<?>>();
            this.arguments = new ArrayList<Object>();
            // With a null receiver the target class stays null until setTargetClass is called,
            // otherwise invoke throws NoSuchMethodException.
            this.targetClass = receiver != null ? receiver.getClass() : null;
        }

        /**
         * Set the class that declares the method to invoke.
         * <p>
         * Use this to disambiguate when there are several classes in the type hierarchy
         * that have methods with the same name and parameter types.
         * <p>
         * Once a class is set, the method is invoked without a receiver and the receiver,
         * if any, is ignored.
         *
         * @param targetClass the class to look up the method in
         * @return this invocation
         */
        public Invocation setTargetClass(Class<?> targetClass) {
            // After this, invoke passes null as receiver, so only static methods can be called
            // successfully.
            this.useNullReceiver = true;
            this.targetClass = targetClass;
            return this;
        }

        /**
         * Add a parameter to this invocation.
         *
         * @param <T>        the static parameter type
         * @param valueClass the parameter class
         * @param value      the actual parameter value
         * @return this invocation
         */
        public <T> Invocation addParameter(Class<T> valueClass, T value) {
            // The declared class, not value.getClass(), is used for lookup, which lets null values
            // be passed.
            this.parameterTypes.add(valueClass);
            this.arguments.add(value);
            return this;
        }

        /**
         * Invoke the method with the configured receiver and parameters on the
         * configured target class.
         *
         * @return the result of the invocation (null for void methods)
         */
        public Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Class<?>[] typeArray = new Class<?>[parameterTypes.size()];
            Class<?>[] parameterTypeArray = parameterTypes.toArray(typeArray);
            Method method = findMethod(targetClass, methodName, parameterTypeArray);
            if (accessible) {
                // accessible is never set by the shown code, so non-public methods are not made
                // accessible here.
                method.setAccessible(true);
            }
            Object[] arguments = this.arguments.toArray();
            // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
            return method.invoke(useNullReceiver ? null : receiver, arguments);
        }
    }

}
