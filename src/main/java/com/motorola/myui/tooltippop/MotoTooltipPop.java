/*
 * Base popup that draws a rounded tooltip with an arrow pointing at a view. Building through a
 * builder calls initData, inflates getLayoutRes, calls onViewInflated, and then sets the inflated
 * view as the content. Subclasses must therefore fill their fields from the builder before any
 * view exists, and can use mRootLayout only from onViewInflated on. setArrowBackgroundDrawable
 * gives a container a Material shape background whose arrow is drawn by
 * OutsideRoundArrowTreatment. showOrUpdatePop positions the popup next to a view relative to the
 * app's root view, and either shows it or moves the one already showing.
 */
package com.motorola.myui.tooltippop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapePath;
import com.motorola.myui.R;

@SuppressWarnings({"unused", "unchecked"})
abstract class MotoTooltipPop<T extends MotoTooltipPop.BaseBuilder> extends PopupWindow {

    // Stays null until init inflates it, and stays null for instances made with the protected
    // constructors, which skip init.
    protected View mRootLayout;

    protected MotoTooltipPop(Context context) {
        super(context);
    }

    protected MotoTooltipPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected MotoTooltipPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MotoTooltipPop(Context context, T builder) {
        this(context);
        // init calls the abstract methods from inside this constructor, so subclass field
        // initializers have not run yet when initData and onViewInflated execute.
        init(context, builder);
    }

    //initialize attributes, such as data
    protected abstract void initData(T builder);

    //initialize view, like some view interact event etc.
    protected abstract void onViewInflated();

    protected abstract int getLayoutRes();

    private void init(Context context, T builder) {

        initData(builder);

        // The layout is inflated with a null parent, so its root layout_ attributes are ignored.
        // The popup's size comes from the WRAP_CONTENT width and height set below.
        LayoutInflater inflater = LayoutInflater.from(context);
        // create a view
        mRootLayout = inflater.inflate(getLayoutRes(), null);

        onViewInflated();

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no window background. The visible fill and shadow come from the drawable that
        // setArrowBackgroundDrawable puts on the inner container.
        setBackgroundDrawable(null);

        // Touches outside do not close the popup, and the window behind keeps key focus.
        setOutsideTouchable(false);
        setFocusable(false);

        setContentView(mRootLayout);
    }

    /**
     * set a rounded background with an arrow and a shadow
     *
     * @param innerContainerLayout the arrow relative layout
     * @param arrowSide             the arrow side
     * @param arrowGravity         the arrow gravity
     * @param arrowGravityOffset   the arrow gravity offset
     */
    protected void setArrowBackgroundDrawable(View innerContainerLayout, int arrowSide, int arrowGravity, float arrowGravityOffset) {

        Context context = innerContainerLayout.getContext();
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_background_radius);

        ShapeAppearanceModel.Builder builder = ShapeAppearanceModel.builder().setAllCorners(new RoundedCornerTreatment())
                .setAllCornerSizes(cornerRadius);

        // The container's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) innerContainerLayout.getLayoutParams();

        float arrowHalfBaseSideLength = context.getResources().getDimension(R.dimen.moto_tooltip_pop_arrow_half_base_side_length);
        float arrowHeight = context.getResources().getDimension(R.dimen.moto_tooltip_pop_arrow_height);

        int shadowElevation = context.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_shadow_elevation);

        // The arrow edge gets a margin equal to the arrow height and the other three edges get the
        // shadow elevation. This keeps the arrow and the shadow, which are drawn past the
        // container's bounds, inside the popup's content. Any side other than RIGHT, BOTTOM or
        // LEFT, CENTER included, puts the arrow on the top edge.
        switch (arrowSide) {

            case Gravity.RIGHT:
                builder.setRightEdge(new OutsideRoundArrowTreatment(context, arrowSide, arrowHeight, arrowHalfBaseSideLength, arrowGravityOffset, arrowGravity, cornerRadius));
                marginLayoutParams.rightMargin = (int) arrowHeight;
                marginLayoutParams.leftMargin = shadowElevation;
                marginLayoutParams.topMargin = shadowElevation;
                marginLayoutParams.bottomMargin = shadowElevation;
                break;

            case Gravity.BOTTOM:
                builder.setBottomEdge(new OutsideRoundArrowTreatment(context, arrowSide, arrowHeight, arrowHalfBaseSideLength, arrowGravityOffset, arrowGravity, cornerRadius));
                marginLayoutParams.bottomMargin = (int) arrowHeight;
                marginLayoutParams.topMargin = shadowElevation;
                marginLayoutParams.leftMargin = shadowElevation;
                marginLayoutParams.rightMargin = shadowElevation;
                break;

            case Gravity.LEFT:
                builder.setLeftEdge(new OutsideRoundArrowTreatment(context, arrowSide, arrowHeight, arrowHalfBaseSideLength, arrowGravityOffset, arrowGravity, cornerRadius));
                marginLayoutParams.leftMargin = (int) arrowHeight;
                marginLayoutParams.rightMargin = shadowElevation;
                marginLayoutParams.topMargin = shadowElevation;
                marginLayoutParams.bottomMargin = shadowElevation;
                break;

            default:
                builder.setTopEdge(new OutsideRoundArrowTreatment(context, arrowSide, arrowHeight, arrowHalfBaseSideLength, arrowGravityOffset, arrowGravity, cornerRadius));
                marginLayoutParams.topMargin = (int) arrowHeight;
                marginLayoutParams.bottomMargin = shadowElevation;
                marginLayoutParams.rightMargin = shadowElevation;
                marginLayoutParams.leftMargin = shadowElevation;
                break;
        }

        ShapeAppearanceModel shapeAppearanceModel = builder.build();
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);

        // The fill is colorTertiary resolved through the container's theme. The shadow is drawn on
        // every API level and uses the same elevation as the side margins.
        materialShapeDrawable.setTint(MaterialColors.getColor(innerContainerLayout, R.attr.colorTertiary));
        materialShapeDrawable.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS);
        materialShapeDrawable.initializeElevationOverlay(context);
        materialShapeDrawable.setShadowColor(Color.BLACK);
        materialShapeDrawable.setElevation(shadowElevation);

        innerContainerLayout.setBackgroundDrawable(materialShapeDrawable);
    }


    // Works out the popup's top-left corner in the app root's coordinates from pointView's
    // position and the measured popup size. It then shows the popup there or, with update true,
    // moves and resizes it. A null pointView returns without doing anything.
    protected void showOrUpdatePop(View pointView, int arrowSide, int gravity, float arrowOffset, int xOffset, int yOffset, boolean update) {

        if (pointView == null) {
            return;
        }

        int[] pointViewOnScreenLoc = new int[2];
        pointView.getLocationOnScreen(pointViewOnScreenLoc);
        int pointViewOnScreenX = pointViewOnScreenLoc[0];
        int pointViewOnScreenY = pointViewOnScreenLoc[1];

        int[] appRootOnScreenLoc = new int[2];
        // getAppRootView picks the reference root: a dialog-type root, or otherwise the Activity
        // decor view.
        getAppRootView(pointView).getLocationOnScreen(appRootOnScreenLoc);
        int appRootOnScreenX = appRootOnScreenLoc[0];
        int appRootOnScreenY = appRootOnScreenLoc[1];

        //showAtLocation takes an absolute location, so determine the location of pointView relative to the current app root
        int pointViewX = pointViewOnScreenX - appRootOnScreenX;
        // Example: a view at screen y 300 inside a root at screen y 80 gives pointViewY 220.
        int pointViewY = pointViewOnScreenY - appRootOnScreenY;
        int pointViewW = pointView.getWidth();
        int pointViewH = pointView.getHeight();

        View content = getContentView();
        // Both axes are measured UNSPECIFIED so the content reports its natural size, which the
        // placement arithmetic needs before the popup is shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        //get popup width and height
        int popupW = content.getMeasuredWidth();
        int popupH = content.getMeasuredHeight();

        int locX = 0;
        int locY = 0;
        switch (arrowSide) {
            case Gravity.LEFT:
            case Gravity.RIGHT: {

                // A LEFT arrow starts the popup at the view's right edge, and a RIGHT arrow ends
                // it at the view's left edge. The popup is centred vertically unless gravity is
                // TOP or BOTTOM.
                locX = pointViewX + (arrowSide == Gravity.LEFT ? pointViewW : -popupW) + xOffset;
                locY = pointViewY + (pointViewH - popupH) / 2 + yOffset;

                if (gravity == Gravity.TOP) {
                    // With TOP gravity the arrow begins arrowOffset below the container's top,
                    // which sits one shadow margin into the popup. Subtracting offset, half base
                    // and shadow from the view's mid-height therefore puts the arrow's middle on
                    // it. Example: y 100, height 40, offset 24, half base 8, shadow 4 gives 100 +
                    // 20 - 24 - 8 - 4 = 84.
                    locY = (int) (pointViewY + pointViewH / 2 - arrowOffset - pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_arrow_half_base_side_length) - pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_shadow_elevation) + yOffset);
                } else if (gravity == Gravity.BOTTOM) {
                    // BOTTOM gravity mirrors this: the arrow is measured up from the popup's
                    // bottom, so popupH is subtracted and the other terms are added.
                    locY = (int) (pointViewY + pointViewH / 2 - popupH + arrowOffset + pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_arrow_half_base_side_length) + pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_shadow_elevation) + yOffset);
                }

                break;
            }

            case Gravity.BOTTOM:
            case Gravity.TOP: {
                // A TOP arrow hangs the popup below the view, and a BOTTOM arrow puts it above. It
                // is centred horizontally unless gravity is LEFT or RIGHT, which use the same
                // offset arithmetic along x.
                locX = pointViewX + (pointViewW - popupW) / 2 + xOffset;
                locY = pointViewY + (arrowSide == Gravity.TOP ? pointViewH : -popupH) + yOffset;

                if (gravity == Gravity.LEFT) {
                    locX = (int) (pointViewX + pointViewW / 2 - arrowOffset - pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_arrow_half_base_side_length) - pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_shadow_elevation) + xOffset);
                } else if (gravity == Gravity.RIGHT) {
                    locX = (int) (pointViewX + pointViewW / 2 - popupW + arrowOffset + pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_arrow_half_base_side_length) + pointView.getResources().getDimensionPixelSize(R.dimen.moto_tooltip_pop_shadow_elevation) + xOffset);
                }
                break;
            }
        }

        if (update) {
            // PopupWindow.update only takes effect while the popup is showing, so this path is for
            // moving one that is already on screen.
            update(locX, locY, popupW, popupH);
        } else {
            // pointView here only supplies the window token. NO_GRAVITY makes locX and locY the
            // popup's top-left corner.
            showAtLocation(pointView, Gravity.NO_GRAVITY, locX, locY);
        }

    }


    private View getAppRootView(View view) {
        View parentContainer = view.getRootView();

        ViewGroup.LayoutParams layoutParams = parentContainer.getLayoutParams();

        // A root whose window type is TYPE_APPLICATION is used as is. Other roots fall through to
        // the Activity search, and if the context chain ends without an Activity, the view's own
        // root is returned.
        if (layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layoutParams;
            //special case
            if (lp.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                return parentContainer;
            }
        }

        //normal case, just find the top activity decor view
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {

            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }

            context = ((ContextWrapper) context).getBaseContext();
        }
        return parentContainer;
    }

    /**
     * This class is used to create window curve
     */
    private static class OutsideRoundArrowTreatment extends EdgeTreatment {

        /**
         * offset is the distance from the shape's outer edge to the start of the arrow base.
         * getEdgePath subtracts cornerRadius because the edge path begins after the corner.
         */
        private float offset;
        private int arrowGravity;
        /**
         * Holds the half base length, so the full base is twice this value.
         */
        private float baseSideLength;
        private int arrowSide;
        private float height;
        private float cornerRadius;
        private float arrowRadius;


        public OutsideRoundArrowTreatment(Context context, int arrowSide, float height, float arrowHalfBaseSideLength, float offset, int arrowGravity, float cornerRadius) {
            this.baseSideLength = arrowHalfBaseSideLength;
            this.offset = offset;
            this.arrowGravity = arrowGravity;
            this.cornerRadius = cornerRadius;
            this.arrowRadius = context.getResources().getDimension(R.dimen.moto_tooltip_pop_arrow_radius);
            this.height = height;
            this.arrowSide = arrowSide;
        }

        /**
         * Draws the edge along x from 0 to length, with negative y pointing out of the shape so
         * the arrow rises outward. interpolation scales the arrow, and at 0 the arrow flattens
         * onto the edge.
         */
        @Override
        public void getEdgePath(float length, float center, float interpolation, @NonNull ShapePath shapePath) {

            float post1 = 0;
            // post1 is where the arrow base begins along the edge. Bottom and left edges are
            // traced the opposite way to top and right, so TOP/LEFT gravity counts from the far
            // end there. CENTER centres the base on center, and any other gravity leaves post1 at
            // 0.
            switch (arrowSide) {
                case Gravity.BOTTOM:
                case Gravity.LEFT:

                    if (arrowGravity == Gravity.TOP || arrowGravity == Gravity.LEFT) {
                        // Example: length 200, offset 24, corner 8, half base 8 and interpolation
                        // 1 give post1 = 200 - 16 - 16 = 168. The base then spans 168 to 184,
                        // which is 16 from the far end.
                        post1 = length - (offset - cornerRadius) - baseSideLength * 2 * interpolation;
                    } else {
                        if (arrowGravity == Gravity.BOTTOM || arrowGravity == Gravity.RIGHT) {
                            post1 = offset - cornerRadius;
                        } else {
                            if (arrowGravity == Gravity.CENTER) {
                                post1 = center - baseSideLength * interpolation;
                            }
                        }
                    }
                    break;
                case Gravity.TOP:
                case Gravity.RIGHT:

                    if (arrowGravity == Gravity.TOP || arrowGravity == Gravity.LEFT) {
                        post1 = offset - cornerRadius;
                    } else {
                        if (arrowGravity == Gravity.BOTTOM || arrowGravity == Gravity.RIGHT) {
                            post1 = length - (offset - cornerRadius) - baseSideLength * 2 * interpolation;
                        } else {
                            if (arrowGravity == Gravity.CENTER) {
                                post1 = center - baseSideLength * interpolation;
                            }
                        }
                    }
                    break;

            }

            shapePath.lineTo(post1, 0.0f);

            // k is the slope of the arrow's sides (height over half base), and arrowDeltaX is
            // r/sqrt(k²+1). arrowCircleCenterY, which equals height - r·sqrt(1+k²), is the height
            // of the centre of a radius-r circle touching both sides. The arc added after the next
            // line spans that circle between its two tangent points, starting at 180° plus (90°
            // minus the side angle).
            float arrowDeltaXPercent = height / baseSideLength;
            double arrowDeltaX = arrowRadius / Math.sqrt(arrowDeltaXPercent * arrowDeltaXPercent + 1);
            float arrowCircleCenterY = (float) (height - arrowDeltaXPercent * Math.sqrt((1 / arrowDeltaXPercent) * (1 / arrowDeltaXPercent) + 1) * arrowRadius);


            // The left side ends at the circle's tangent point. Example: height 8, half base 8, r
            // 2 gives k 1, dx ≈ 1.41 and centre ≈ 5.17, so the point is (post1 + 6.59, -6.59) and
            // the arc runs from 225° to 315°.
            shapePath.lineTo((float) (post1 + baseSideLength - arrowDeltaXPercent * arrowDeltaX), (float) (-interpolation * (arrowCircleCenterY + arrowDeltaX)));

            //arrow circle left startAngle
            float arcStartAngleNumber = (float) (90 - Math.toDegrees(Math.atan(height / baseSideLength)));

            //use arc to fill the hole of arrow
            shapePath.addArc(post1 + baseSideLength - arrowRadius, -interpolation * (arrowCircleCenterY + arrowRadius), post1 + baseSideLength + arrowRadius, -interpolation * (arrowCircleCenterY - arrowRadius), 180 + arcStartAngleNumber, 180 - 2 * arcStartAngleNumber);

            // After the rounded tip, the right side returns to the edge at the end of the base,
            // and the edge then runs straight on to length.
            shapePath.lineTo(post1 + 2 * baseSideLength * interpolation, 0);

            shapePath.lineTo(length, 0);

        }

    }


    protected static abstract class BaseBuilder {
        protected Context context;

        public BaseBuilder(Context context) {
            // The context is kept for build(), which passes it to the popup constructor.
            this.context = context;
        }

        public abstract <T extends MotoTooltipPop> T build();
    }
}
