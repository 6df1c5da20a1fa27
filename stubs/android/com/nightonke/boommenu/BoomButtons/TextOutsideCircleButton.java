package com.nightonke.boommenu.BoomButtons;

/**
 * Stand-in for BoomMenu: only the Builder of one menu button (an image with its text).
 */
public class TextOutsideCircleButton {

    /**
     * Takes only image, text and listener; the library's Builder also sets colours, sizes and
     * more.
     */
    public static class Builder {
        private int normalImageRes;
        private String normalText;
        private OnBMClickListener listener;

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public int getNormalImageRes() {
            return normalImageRes;
        }

        public String getNormalText() {
            return normalText;
        }

        public OnBMClickListener getListener() {
            return listener;
        }
    }
}
