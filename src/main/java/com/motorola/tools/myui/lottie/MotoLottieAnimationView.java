/*
 * Lets a Lottie view recolor named layers from a string in the lottie_dynamicColor XML attribute.
 * Construction parses that string into DynamicLottieInfo entries held in mDynamicColorInfoList,
 * and each attach to a window turns every entry into a Lottie value callback. Entries are
 * separated by ";" and take the form "layer:property:colors" or "layer:colors", where colors is
 * one name or a comma-separated gradient list. Each color name is resolved from lowercase hex, a
 * theme attribute or a color resource.
 */
package com.motorola.tools.myui.lottie;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.motorola.tools.myui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A view that uses Airbnb's Lottie to render vector based After Effects animations. Extend
 * {@link com.airbnb.lottie.LottieAnimationView} to support dynamic color without any intrusive modifications to lottie
 * library.
 */
public class MotoLottieAnimationView extends LottieAnimationView {
    private static final String TAG = "MotoLottieAnimationView";
    private static final Boolean DEBUG_VIEW = false;

    private static final String LOTTIE_PROPERTY_FILL = "fill";
    private static final String LOTTIE_PROPERTY_STROKE = "stroke";
    private static final String LOTTIE_PROPERTY_GRADIENT = "gradient";

    private static final String DYNAMIC_COLOR_SEPARATOR = ";";
    private static final String DYNAMIC_COLOR_KEY_VALUE_SEPARATOR = ":";
    private static final String DYNAMIC_COLOR_GRADIENT_SEPARATOR = ",";
    /**
     * Filled once by getDynamicColor during construction and read by registerDynamicColor on every
     * attach.
     */
    private final List<DynamicLottieInfo> mDynamicColorInfoList = new ArrayList<>(10);

    public MotoLottieAnimationView(Context context) {
        super(context);
        init(null);
    }

    public MotoLottieAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MotoLottieAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // With the one-argument constructor attrs is null, the attribute reads as null, and
        // getDynamicColor returns without touching the list.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MotoLottieAnimationView);
        String dynamicColorInfo = ta.getString(R.styleable.MotoLottieAnimationView_lottie_dynamicColor);
        getDynamicColor(dynamicColorInfo);
        ta.recycle();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        debugView("onAttachedToWindow registerDynamicColor");
        // Callbacks are registered here rather than in init, so this runs again on each attach.
        registerDynamicColor();
    }

    private void getDynamicColor(String dynamicColorInfo) {
        debugView("init get dynamic color from attrs");
        // A null or empty attribute leaves the list unchanged.
        if (TextUtils.isEmpty(dynamicColorInfo)) {
            return;
        }
        mDynamicColorInfoList.clear();
        // Example: "bg:fill:#ff0000;ring:gradient:#ff0000,#00ff00" gives two entries, ("bg",
        // "fill", [0xffff0000]) and ("ring", "gradient", [0xffff0000, 0xff00ff00]); an entry with
        // no ":" is dropped.
        Arrays.stream(dynamicColorInfo.split(DYNAMIC_COLOR_SEPARATOR)).forEach((colorKeyValue) -> {
            String[] layerPropertyColor = colorKeyValue.split(DYNAMIC_COLOR_KEY_VALUE_SEPARATOR);
            // With more than three parts, as in "a:b:c:d", only the first three are used and "d"
            // is ignored.
            if (layerPropertyColor.length > 2) {
                DynamicLottieInfo dynamicLottieInfo = new DynamicLottieInfo();
                dynamicLottieInfo.layerName = layerPropertyColor[0];
                dynamicLottieInfo.lottieProperty = layerPropertyColor[1];
                String colorListConfig = layerPropertyColor[2];
                dynamicLottieInfo.colorList = getColorList(dynamicLottieInfo.layerName, dynamicLottieInfo.lottieProperty,
                        colorListConfig);
                // An entry is kept only if it has a layer name, a property and at least one
                // resolved color.
                if (!TextUtils.isEmpty(dynamicLottieInfo.layerName)
                        && !TextUtils.isEmpty(dynamicLottieInfo.lottieProperty)
                        && dynamicLottieInfo.colorList.size() > 0) {
                    mDynamicColorInfoList.add(dynamicLottieInfo);
                }
            } else if (layerPropertyColor.length == 2) {
                DynamicLottieInfo dynamicLottieInfo = new DynamicLottieInfo();
                dynamicLottieInfo.layerName = layerPropertyColor[0];
                dynamicLottieInfo.lottieProperty = "";
                String colorListConfig = layerPropertyColor[1];
                dynamicLottieInfo.colorList = getColorList(dynamicLottieInfo.layerName, dynamicLottieInfo.lottieProperty,
                        colorListConfig);
                if (!TextUtils.isEmpty(dynamicLottieInfo.layerName) && dynamicLottieInfo.colorList.size() > 0) {
                    mDynamicColorInfoList.add(dynamicLottieInfo);
                }
            }
        });
    }

    private List<Integer> getColorList(String dynamicLayerName, String dynamicLayerProperty,
            String dynamicLayerColorListConfig) {
        debugView("***********get color list for layer: " + dynamicLayerName + ", propertyName: "
                + dynamicLayerProperty + ", colorListName: " + dynamicLayerColorListConfig + "***********");
        List<Integer> colors = new ArrayList<>(10);
        // In the gradient branch every resolved value is kept, including 0 returned for an unknown
        // name; the single-color branch drops 0, which also drops a color whose value is 0, such
        // as "#00000000".
        if (dynamicLayerColorListConfig.contains(DYNAMIC_COLOR_GRADIENT_SEPARATOR)) {
            Arrays.stream(dynamicLayerColorListConfig.split(DYNAMIC_COLOR_GRADIENT_SEPARATOR))
                    .forEach(
                            (colorName -> {
                                colors.add(getColor(colorName));
                            }));
        } else {
            int color = getColor(dynamicLayerColorListConfig);
            if (color != 0) {
                colors.add(color);
            }
        }
        return colors;
    }

    private int getColor(String colorName) {
        int colorValue;
        // Only "#" plus 6 to 8 digits or lowercase a-f count as hex; "#FF0000" fails this test and
        // is looked up as a color resource named "#FF0000".
        if (colorName.matches("#(\\d|[a-f]){6,8}")) {
            colorValue = Color.parseColor(colorName);
            debugView("get color from string: colorName: " + colorName + ", result color: "
                    + String.format("0x%8x", colorValue));
            return colorValue;
        } else if (colorName.startsWith("attr/")) {
            // Strips the five-character "attr/" prefix, so "attr/colorAccent" looks up the
            // attribute "colorAccent" in this app's package.
            String attrName = colorName.substring(5);
            int resId = getContext().getResources().getIdentifier(attrName, "attr", getContext().getPackageName());
            if (resId <= 0) {
                Log.e(TAG, "can not get color from attr: colorName: " + colorName + ", resource id: " + resId);
                return 0;
            }
            // Resolves the attribute against the context's theme; if the theme does not set it,
            // getColor returns the default 0.
            TypedArray a = getContext().obtainStyledAttributes(null, new int[] { resId });
            colorValue = a.getColor(0, 0);
            a.recycle();
            debugView("get color from attr: colorName: " + colorName + ", resource id: " + resId + ", result color: "
                    + String.format("0x%8x", colorValue));
            return colorValue;
        } else {
            final int resId = getContext().getResources().getIdentifier(colorName, "color",
                    getContext().getPackageName());
            if (resId <= 0) {
                Log.e(TAG, "can not get color from resource: colorName: " + colorName + ", resource id: " + resId);
                return 0;
            }
            // For a selector resource only the default color is used, so state-dependent colors do
            // not change with view state.
            final ColorStateList colorStateList = getContext().getColorStateList(resId);
            if (colorStateList != null) {
                colorValue = colorStateList.getDefaultColor();
                debugView("get color from color state resource: colorName: " + colorName + ", resource id: " + resId
                        + ", result color: " + String.format("0x%8x", colorValue));
            } else {
                colorValue = getContext().getColor(resId);
                debugView("get color from value resource: colorName: " + colorName + ", resource id: " + resId
                        + ", result color: " + String.format("0x%8x", colorValue));
            }
        }
        return colorValue;
    }

    private void registerDynamicColor() {
        mDynamicColorInfoList.forEach((dynamicLottieInfo) -> {
            debugView("registerDynamicColor for layer: " + dynamicLottieInfo.layerName + ", property: "
                    + dynamicLottieInfo.lottieProperty);
            // Property names match ignoring case; any name other than gradient, stroke or fill
            // takes the last branch.
            if (LOTTIE_PROPERTY_GRADIENT.equalsIgnoreCase(dynamicLottieInfo.lottieProperty)) {
                // The array is built once here, so every frame gets the same gradient colors.
                Integer[] colors = new Integer[dynamicLottieInfo.colorList.size()];
                dynamicLottieInfo.colorList.toArray(colors);
                // The KeyPath "**", layer, "**" matches the named layer at any depth together with
                // all content beneath it.
                this.addValueCallback(
                        new KeyPath("**", dynamicLottieInfo.layerName,
                                "**"),
                        LottieProperty.GRADIENT_COLOR,
                        (frameInfo) -> {
                            return colors;
                        });
            } else if (LOTTIE_PROPERTY_STROKE.equalsIgnoreCase(dynamicLottieInfo.lottieProperty)) {
                this.addValueCallback(
                        new KeyPath("**", dynamicLottieInfo.layerName,
                                "**"),
                        LottieProperty.STROKE_COLOR,
                        (frameInfo) -> {
                            // Stroke, fill and color filter use only the first color; the list is
                            // non-empty because of the checks in getDynamicColor.
                            return dynamicLottieInfo.colorList.get(0);
                        });
            } else if (LOTTIE_PROPERTY_FILL.equalsIgnoreCase(dynamicLottieInfo.lottieProperty)) {
                this.addValueCallback(
                        new KeyPath("**", dynamicLottieInfo.layerName,
                                "**"),
                        LottieProperty.COLOR,
                        (frameInfo) -> {
                            return dynamicLottieInfo.colorList.get(0);
                        });
            } else {
                // SRC_ATOP tints everything drawn in the layer with the first color while keeping
                // its alpha.
                this.addValueCallback(
                        new KeyPath("**", dynamicLottieInfo.layerName,
                                "**"),
                        LottieProperty.COLOR_FILTER,
                        (frameInfo) -> {
                            return new PorterDuffColorFilter(
                                    dynamicLottieInfo.colorList
                                            .get(0),
                                    PorterDuff.Mode.SRC_ATOP);
                        });
            }
        });
    }

    private static class DynamicLottieInfo {

        String layerName = "";
        /**
         * Holds one of "", "fill", "stroke" or "gradient"; other text is kept as well and falls to
         * the color-filter branch.
         */
        String lottieProperty = "";// null or "", fill, stroke, gradient
        /**
         * Set by getDynamicColor before the entry is added to the list, so entries in the list
         * never hold null here.
         */
        List<Integer> colorList = null;
    }

    private void debugView(String log) {
        // DEBUG_VIEW is a false constant, so these debug logs are off unless it is changed.
        if (DEBUG_VIEW) {
            Log.d(TAG, log);
        }
    }
}
