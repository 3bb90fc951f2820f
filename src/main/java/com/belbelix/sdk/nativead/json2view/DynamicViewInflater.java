package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelix.sdk.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Builds views from a JSON layout:
 * {"widget": "LinearLayout", "id": "native_ad_title", "width": "match_parent" | "wrap_content" | dp,
 * "height": .., "orientation": "vertical", "padding": dp, "gravity": "center", "textSize": sp,
 * "textColor": "#rrggbb", "background": "#rrggbb", "views": [children]}.
 * Widgets without a package are looked up in android.widget, android.view and the SDK's nativead.
 */
public final class DynamicViewInflater {

    private static final String[] PACKAGES = {"android.widget.", "android.view.", "com.belbelix.sdk.nativead."};

    private DynamicViewInflater() {
    }

    /**
     * @param parent      the parent whose layout params the root gets, or null
     * @param holderClass a class whose {@link DynamicViewId} fields receive the views with those ids;
     *                    an instance is set as the root's tag
     * @return the root view, or null if the layout can't be built
     */
    public static View createView(Context context, JSONObject layout, ViewGroup parent, Class<?> holderClass) {
        try {
            // A private no-arg constructor works too, through setAccessible.
            final Constructor<?> constructor = holderClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            final Object holder = constructor.newInstance();
            final View root = build(context, layout, holder);
            // The root's MarginLayoutParams come from its own width and height.
            root.setLayoutParams(layoutParams(context, layout));
            root.setTag(holder);
            return root;
        } catch (Exception e) {
            Logger.error("Can't build dynamic view: " + e.getMessage(), e);
            return null;
        }
    }

    private static View build(Context context, JSONObject json, Object holder) throws Exception {
        final View view = (View) widgetClass(json.getString("widget"))
                .getConstructor(Context.class).newInstance(context);
        // A missing padding is 0. The value is in dp and applied to all four sides; 8 at density 2
        // is 16 px.
        final int padding = dp(context, json.optInt("padding"));
        view.setPadding(padding, padding, padding, padding);
        if (json.has("background")) {
            view.setBackgroundColor(Color.parseColor(json.getString("background")));
        }
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation("vertical".equals(json.optString("orientation"))
                    ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if ("center".equals(json.optString("gravity"))) {
                ((LinearLayout) view).setGravity(Gravity.CENTER);
            }
        }
        if (view instanceof TextView) {
            if (json.has("textSize")) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) json.getDouble("textSize"));
            }
            if (json.has("textColor")) {
                ((TextView) view).setTextColor(Color.parseColor(json.getString("textColor")));
            }
        }
        // Without an id, no field is bound.
        bind(holder, json.optString("id", null), view);

        final JSONArray children = json.optJSONArray("views");
        for (int i = 0; children != null && i < children.length(); i++) {
            final JSONObject child = children.getJSONObject(i);
            ((ViewGroup) view).addView(build(context, child, holder), layoutParams(context, child));
        }
        return view;
    }

    private static Class<?> widgetClass(String widget) throws ClassNotFoundException {
        // A name with a dot is taken as a full class name and isn't searched in PACKAGES.
        if (widget.contains(".")) {
            return Class.forName(widget);
        }
        // The order matters: a simple name in more than one package resolves to the first match in
        // PACKAGES.
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + widget);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(widget);
    }

    private static void bind(Object holder, String id, View view) throws IllegalAccessException {
        if (id == null) {
            return;
        }
        for (Field field : holder.getClass().getDeclaredFields()) {
            final DynamicViewId viewId = field.getAnnotation(DynamicViewId.class);
            // Every field carrying this id gets the view. A field whose type doesn't fit stays
            // unset without an error.
            if (viewId != null && viewId.id().equals(id) && field.getType().isInstance(view)) {
                field.setAccessible(true);
                field.set(holder, view);
            }
        }
    }

    private static ViewGroup.MarginLayoutParams layoutParams(Context context, JSONObject json) {
        return new ViewGroup.MarginLayoutParams(size(context, json.opt("width")), size(context, json.opt("height")));
    }

    private static int size(Context context, Object value) {
        if ("match_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Numbers are dp. Anything else, including a missing value or "wrap_content", wraps.
        return value instanceof Number ? dp(context, ((Number) value).intValue()) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static int dp(Context context, int dp) {
        // For example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
