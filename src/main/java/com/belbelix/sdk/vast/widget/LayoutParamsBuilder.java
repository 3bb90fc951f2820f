/*
 * Collects size, rules and margins for a RelativeLayout child and turns them into
 * RelativeLayout.LayoutParams in one build call. Width and height are required; everything else is
 * optional and stays at the platform default when unset.
 */
package com.belbelix.sdk.vast.widget;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class LayoutParamsBuilder {
    private Integer width;
    private Integer height;
    private Set<Integer> rules;
    private Map<Integer, Integer> ruleValues;
    private Integer leftMargin;
    private Integer rightMargin;
    private Integer topMargin;
    private Integer bottomMargin;

    public RelativeLayout.LayoutParams build() {
        if (width == null) {
            // Unboxing a null width would fail anyway, and throwing here names the missing field.
            throw new IllegalArgumentException("width");
        }
        if (height == null) {
            throw new IllegalArgumentException("height");
        }

        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(width, height);

        // Rules added without a value use the one-argument addRule, which sets them to
        // RelativeLayout.TRUE; the HashSet drops duplicates and gives no order.
        if (rules != null && !rules.isEmpty()) {
            for (final Integer rule : rules) {
                layoutParams.addRule(rule);
            }
        }

        // These are applied after the plain rules, so a verb present in both ends up anchored to
        // the value given here.
        if (ruleValues != null && !ruleValues.isEmpty()) {
            for (final Integer rule : ruleValues.keySet()) {
                layoutParams.addRule(rule, ruleValues.get(rule));
            }
        }

        if (leftMargin != null) {
            layoutParams.leftMargin = leftMargin;
        }
        if (rightMargin != null) {
            layoutParams.rightMargin = rightMargin;
        }
        if (topMargin != null) {
            layoutParams.topMargin = topMargin;
        }
        if (bottomMargin != null) {
            layoutParams.bottomMargin = bottomMargin;
        }

        return layoutParams;
    }

    public LayoutParamsBuilder setWidth(Integer width) {
        this.width = width;
        return this;
    }

    @SuppressLint("UseSparseArrays")
    LayoutParamsBuilder addRuleWithValue(Integer rule, int value) {
        if (ruleValues == null) {
            ruleValues = new HashMap<>();
        }
        // A second call for the same rule replaces its earlier value.
        ruleValues.put(rule, value);
        return this;
    }

    public LayoutParamsBuilder setHeight(Integer height) {
        this.height = height;
        return this;
    }

    LayoutParamsBuilder addRule(Integer rule) {
        if (rules == null) {
            rules = new HashSet<>();
        }
        rules.add(rule);
        return this;
    }
}
