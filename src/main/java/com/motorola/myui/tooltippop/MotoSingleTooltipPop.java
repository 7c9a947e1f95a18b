/*
 * A one-message tooltip popup with a close button. The Builder collects the text and the arrow
 * placement, and build() passes them to the base constructor. That constructor calls initData to
 * copy the values, then onViewInflated to fill the inflated layout and draw the arrow background.
 * showAtRelativeView then places the popup beside a view with the same arrow side, gravity and
 * offset.
 */
package com.motorola.myui.tooltippop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.motorola.myui.R;

public class MotoSingleTooltipPop extends MotoTooltipPop<MotoSingleTooltipPop.Builder> {

    /**
     * These fields are set by initData while the base constructor is still running. An explicit
     * initializer here would run afterwards and overwrite the copied value.
     */
    private String messageText;
    private int arrowSide;
    private int arrowGravity;
    private float arrowOffset;

    public MotoSingleTooltipPop(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.moto_tooltip_layout_single_text;
    }

    @Override
    protected void onViewInflated() {
        TextView message = mRootLayout.findViewById(R.id.message);
        message.setText(messageText);
        RelativeLayout innerContainer = mRootLayout.findViewById(R.id.inner_container_layout);
        AppCompatImageView close = mRootLayout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The arrow goes on the side chosen in the builder, and the margins set there leave room
        // for the arrow and the shadow.
        setArrowBackgroundDrawable(innerContainer, arrowSide, arrowGravity, arrowOffset);
    }

    @Override
    protected void initData(Builder builder) {
        messageText = builder.getMessageText();
        arrowSide = builder.getArrowSide();
        arrowGravity = builder.getArrowGravity();
        arrowOffset = builder.getArrowOffset();
    }


    /**
     * With the default TOP side the popup sits below the view, centred on it. xOffset and yOffset
     * are added in pixels to the computed position, and a null view shows nothing.
     */
    public void showAtRelativeView(View view, int xOffset, int yOffset) {
        showOrUpdatePop(view, arrowSide, arrowGravity, arrowOffset, xOffset, yOffset, false);
    }


    public static class Builder extends MotoTooltipPop.BaseBuilder {
        private String messageText;
        private int arrowSide;
        private int arrowGravity;
        private float arrowOffset;

        public Builder(Context context, String messageText) {
            super(context);
            this.messageText = messageText;
            // Defaults are an arrow on the top edge, centred along it. The offset only matters
            // once gravity is changed away from CENTER.
            this.arrowSide = Gravity.TOP;
            this.arrowGravity = Gravity.CENTER;
            this.arrowOffset = context.getResources().getDimensionPixelOffset(R.dimen.moto_tooltip_pop_arrow_default_offset);
        }


        public int getArrowGravity() {
            return arrowGravity;
        }

        /**
         * Set arrow gravity
         *
         * @param arrowGravity A arrowGravity constant value
         * @return this builder
         */

        public Builder setArrowGravity(int arrowGravity) {
            this.arrowGravity = arrowGravity;
            return this;
        }


        public float getArrowOffset() {
            return arrowOffset;
        }

        /**
         * Set arrow offset, the distance of the arrow from the popup edge given by {@link Builder#arrowGravity}
         *
         * @param arrowOffset a float value
         * @return this builder
         */
        public Builder setArrowOffset(float arrowOffset) {
            this.arrowOffset = arrowOffset;
            return this;
        }

        public int getArrowSide() {
            return arrowSide;
        }

        /**
         * Set arrow side
         *
         * @param arrowSide A arrowSide constant value
         * @return this builder
         */

        public Builder setArrowSide(int arrowSide) {
            this.arrowSide = arrowSide;
            return this;
        }

        @Override
        public MotoSingleTooltipPop build() {
            return new MotoSingleTooltipPop(context, this);
        }

        public String getMessageText() {
            return messageText;
        }


    }


}
