/*
 * Upload strategy passed to IQCLoader.onUpload. It records when sampling happens, in the
 * background or the foreground, and whether the upload is full-quantity. It is made through its
 * Builder, which defaults the timing to BACKGROUND.
 */
package com.nd.apm;

public class Strategy {

    private Opportunity state;
    private boolean isFullQuantity;

    private Strategy(Builder builder) {
        state = builder.state;
        isFullQuantity = builder.isFullQuantity;
    }

    public Opportunity getState() {
        return state;
    }

    public boolean isFullQuantity() {
        return isFullQuantity;
    }

    public static class Builder {

        private Opportunity state;
        private boolean isFullQuantity;

        public Strategy build() {
            // A null state becomes BACKGROUND, whether it was never set or passed in explicitly.
            // isFullQuantity stays false unless it is set.
            if (state == null) {
                state = Opportunity.BACKGROUND;
            }

            return new Strategy(this);
        }

        public Builder fullQuantity(boolean isFullQuantity) {
            this.isFullQuantity = isFullQuantity;
            return this;
        }

        public Builder state(Opportunity state) {
            this.state = state;
            return this;
        }
    }

    /**
     * 采样时机
     */
    public enum Opportunity {

        /**
         * 在 App 处于后台运行时
         */
        BACKGROUND,

        /**
         * 在 App 处于前台运行时
         */
        FOREGROUND
    }
}
