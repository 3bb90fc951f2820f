/*
 * Holds one string in a public final field set by the constructor.
 */
package com.norreza.analytics;

public class ValueBox {
    public final String value;

    public ValueBox(String value) {
        this.value = value;
    }
}
