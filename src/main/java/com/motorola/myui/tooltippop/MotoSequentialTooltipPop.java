package com.motorola.myui.tooltippop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.myui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that steps through the tips added to its Builder, one page per tip, with a next button
 * that turns into done on the last page.
 */
public class MotoSequentialTooltipPop extends MotoTooltipPop<MotoSequentialTooltipPop.Builder> {

    private TextView positiveButton;
    private TextView message;
    private RelativeLayout innerContainerLayout;
    private List<MultiTooltipData> multiTooltipDataList;
    private String doneActionButtonText;
    private String nextActionButtonText;
    private int currentPage;
    private TextView page;

    public MotoSequentialTooltipPop(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.moto_tooltip_layout_sequential_text;
    }

    @Override
    protected void onViewInflated() {
        // Runs from the base constructor after initData(), so the list is already set; a builder
        // with no addTip() call fails here at build().
        if (multiTooltipDataList == null || multiTooltipDataList.isEmpty()) {
            throw new RuntimeException("the tips is empty, please call addTip() to add one tip at least");
        }


        positiveButton = mRootLayout.findViewById(R.id.positive_button);
        message = mRootLayout.findViewById(R.id.message);

        MultiTooltipData multiTooltipData = multiTooltipDataList.get(0);
        message.setText(multiTooltipData.getMessage());


        // Pages are counted from 1, so the tip for page n is at index n - 1.
        currentPage = 1;

        // With a single tip the first page is also the last, so it shows the done text at once.
        positiveButton.setText(1 == multiTooltipDataList.size() ? doneActionButtonText : nextActionButtonText);

        page = mRootLayout.findViewById(R.id.page);
        page.setText(page.getContext().getString(R.string.moto_tooltip_pop_multi_page_text, currentPage, multiTooltipDataList.size()));


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the button closes the popup instead of moving forward.
                if (currentPage == multiTooltipDataList.size()) {
                    dismiss();
                } else {
                    jumpNextPage();
                }
            }
        });

        innerContainerLayout = mRootLayout.findViewById(R.id.inner_container_layout);
        // The first tip's arrow is drawn now, before show(), so the popup measures with the right
        // margins.
        setArrowBackgroundDrawable(innerContainerLayout, multiTooltipData.getArrowSide(), multiTooltipData.getArrowGravity(), multiTooltipData.getArrowOffset());
    }

    @Override
    protected void initData(Builder builder) {
        multiTooltipDataList = builder.getMultiTooltipDataList();
        doneActionButtonText = builder.getDoneActionButtonText();
        nextActionButtonText = builder.getNextActionButtonText();
    }

    /**
     * Only reached while currentPage is below the list size, so the get() below stays in range.
     */
    private void jumpNextPage() {
        currentPage++;

        positiveButton.setText(currentPage == multiTooltipDataList.size() ? doneActionButtonText : nextActionButtonText);
        MultiTooltipData multiTooltipData = multiTooltipDataList.get(currentPage - 1);
        message.setText(multiTooltipData.getMessage());
        page.setText(page.getContext().getString(R.string.moto_tooltip_pop_multi_page_text, currentPage, multiTooltipDataList.size()));

        // The background and margins must be redrawn before showOrUpdatePop() measures the
        // content, since each tip may put the arrow on a different side.
        setArrowBackgroundDrawable(innerContainerLayout, multiTooltipData.getArrowSide(), multiTooltipData.getArrowGravity(), multiTooltipData.getArrowOffset());
        // Passes update = true because the popup is already showing and only moves to the next
        // tip's view.
        showOrUpdatePop(multiTooltipData.getPointView(), multiTooltipData.getArrowSide(), multiTooltipData.getArrowGravity(), multiTooltipData.getArrowOffset(), multiTooltipData.getXOffset(), multiTooltipData.getYOffset(), true);
    }

    /**
     * Positions against the first tip; with no tips it returns quietly, though build() would
     * already have thrown.
     */
    public void show() {
        if (multiTooltipDataList == null || multiTooltipDataList.isEmpty()) {
            return;
        }
        MultiTooltipData multiTooltipData = multiTooltipDataList.get(0);
        showOrUpdatePop(multiTooltipData.getPointView(), multiTooltipData.getArrowSide(), multiTooltipData.getArrowGravity(), multiTooltipData.getArrowOffset(), multiTooltipData.getXOffset(), multiTooltipData.getYOffset(), false);
    }

    /**
     * Settings of one page; the shorter constructors fill in offsets 0, arrow gravity CENTER and
     * arrow side TOP.
     */
    private static class MultiTooltipData {
        private String message;
        private int arrowGravity;
        private float arrowOffset;
        private View pointView;
        private int arrowSide;
        private int xOffset;
        private int yOffset;


        public MultiTooltipData(String message, int arrowSide, int arrowGravity, float arrowOffset, View pointView, int xOffset, int yOffset) {
            this.message = message;
            this.arrowGravity = arrowGravity;
            this.arrowOffset = arrowOffset;
            this.pointView = pointView;
            this.arrowSide = arrowSide;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public MultiTooltipData(String message, int arrowSide, int arrowGravity, float arrowOffset, View pointView) {
            this(message, arrowSide, arrowGravity, arrowOffset, pointView, 0, 0);
        }

        public MultiTooltipData(String message, int arrowSide, int arrowGravity, View pointView) {
            this(message, arrowSide, arrowGravity, 0, pointView);
        }

        public MultiTooltipData(String message, int arrowSide, View pointView) {
            this(message, arrowSide, Gravity.CENTER, pointView);
        }

        public MultiTooltipData(String message, View pointView) {
            this(message, Gravity.TOP, pointView);
        }

        public int getArrowGravity() {
            return arrowGravity;
        }

        public float getArrowOffset() {
            return arrowOffset;
        }

        public View getPointView() {
            return pointView;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getArrowSide() {
            return arrowSide;
        }

        public int getXOffset() {
            return xOffset;
        }

        public int getYOffset() {
            return yOffset;
        }
    }

    /**
     * Collects the tips in the order they are added; that order is the page order.
     */
    public static class Builder extends MotoTooltipPop.BaseBuilder {

        private String nextActionButtonText;
        private String doneActionButtonText;

        private List<MultiTooltipData> multiTooltipDataList;

        /**
         * The button texts start as the default strings and are only replaced by the setters.
         */
        public Builder(Context context) {
            super(context);
            multiTooltipDataList = new ArrayList<>();
            nextActionButtonText = context.getString(R.string.moto_tooltip_pop_multi_default_next_action_text);
            doneActionButtonText = context.getString(R.string.moto_tooltip_pop_multi_default_done_action_text);
        }

        @Override
        public MotoSequentialTooltipPop build() {
            return new MotoSequentialTooltipPop(context, this);
        }

        public String getNextActionButtonText() {
            return nextActionButtonText;
        }

        /**
         * Set next action button text
         *
         * @param nextActionButtonText the next action button text
         * @return this builder
         */
        public Builder setNextActionButtonText(String nextActionButtonText) {
            this.nextActionButtonText = nextActionButtonText;
            return this;
        }

        public String getDoneActionButtonText() {
            return doneActionButtonText;
        }

        /**
         * Set done action button text
         *
         * @param doneActionButtonText the done action button text
         * @return this builder
         */
        public Builder setDoneActionButtonText(String doneActionButtonText) {
            this.doneActionButtonText = doneActionButtonText;
            return this;
        }

        /**
         * Add a text tip to multi tips
         *
         * @param message    the message text of this text tip
         * @param arrowSide   the arrow side
         * @param gravity    the arrow gravity
         * @param arrowOffset the arrow offset
         * @param pointView  the view this text tip points to
         * @param xOffset    the offset of x of this text tip
         * @param yOffset    the offset of y of this text tip
         * @return this builder
         */
        public Builder addTip(String message, int arrowSide, int gravity, float arrowOffset, View pointView, int xOffset, int yOffset) {
            // xOffset and yOffset shift the popup itself, while arrowOffset moves the arrow along
            // its edge.
            multiTooltipDataList.add(new MultiTooltipData(message, arrowSide, gravity, arrowOffset, pointView, xOffset, yOffset));
            return this;
        }

        /**
         *  Add a text tip to multi tips
         * @param message    the message text of this text tip
         * @param arrowSide   the arrow side
         * @param gravity    the arrow gravity
         * @param arrowOffset the arrow offset
         * @param pointView  the view this text tip points to
         * @return this builder
         */
        public Builder addTip(String message, int arrowSide, int gravity, float arrowOffset, View pointView) {
            // The popup offsets default to 0.
            multiTooltipDataList.add(new MultiTooltipData(message, arrowSide, gravity, arrowOffset, pointView));
            return this;
        }


        /**
         *  Add a text tip to multi tips
         * @param message    the message text of this text tip
         * @param arrowSide   the arrow side
         * @param gravity    the arrow gravity
         * @param pointView  the view this text tip points to
         * @return this builder
         */
        public Builder addTip(String message, int arrowSide, int gravity, View pointView) {
            // The arrow offset defaults to 0.
            multiTooltipDataList.add(new MultiTooltipData(message, arrowSide, gravity, pointView));
            return this;
        }

        /**
         *  Add a text tip to multi tips
         * @param message    the message text of this text tip
         * @param arrowSide   the arrow side
         * @param pointView  the view this text tip points to
         * @return this builder
         */
        public Builder addTip(String message, int arrowSide, View pointView) {
            // The arrow gravity defaults to Gravity.CENTER.
            multiTooltipDataList.add(new MultiTooltipData(message, arrowSide, pointView));
            return this;
        }

        /**
         * Uses arrow side Gravity.TOP and arrow gravity Gravity.CENTER.
         */
        public Builder addTip(String message, View pointView) {
            multiTooltipDataList.add(new MultiTooltipData(message, pointView));
            return this;
        }

        /**
         * Returns the builder's own list, which the popup keeps, so tips added after build() still
         * show up as pages.
         */
        public List<MultiTooltipData> getMultiTooltipDataList() {
            return multiTooltipDataList;
        }

    }

}
