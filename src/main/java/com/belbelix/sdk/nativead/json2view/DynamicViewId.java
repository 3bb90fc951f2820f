package com.belbelix.sdk.nativead.json2view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view holder field to receive the view whose "id" in a dynamic layout is {@link #id()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicViewId {

    /**
     * Compared exactly with the layout's "id". The field is set only if its type accepts the built
     * view.
     */
    String id();
}
