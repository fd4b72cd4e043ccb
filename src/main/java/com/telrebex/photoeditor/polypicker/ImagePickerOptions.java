package com.telrebex.photoeditor.polypicker;

/** How the picker looks and how many photos it lets the user choose. */
public class ImagePickerOptions {
    final int backgroundColor;
    final int accentColor;
    final int limit;

    /**
     * The fields are copied, so changing the builder later leaves built options as they were.
     */
    private ImagePickerOptions(Builder builder) {
        backgroundColor = builder.backgroundColor;
        accentColor = builder.accentColor;
        limit = builder.limit;
    }

    public static class Builder {
        private int backgroundColor;
        private int accentColor;
        /**
         * Left at 0 when never set, and then every tap only shows the limit toast.
         */
        private int limit;

        /** A colour resource id, shown behind the photos. */
        public Builder setBackgroundColor(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        /** A colour resource id, marking the chosen photos. */
        public Builder setAccentColor(int colorRes) {
            accentColor = colorRes;
            return this;
        }

        /** The most photos that can be chosen. */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public ImagePickerOptions build() {
            return new ImagePickerOptions(this);
        }
    }
}
