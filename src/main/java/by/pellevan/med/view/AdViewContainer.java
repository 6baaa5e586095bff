/*
 * Defines how an ad view is handed to a container. Params, built through Builder, carries an
 * optional width and height in dp. AdViewCallback receives onShown and destroy from the container.
 */
package by.pellevan.med.view;

import android.app.Activity;
import android.view.View;

public interface AdViewContainer {

    class Params {
        public static final int BANNER_WIDTH = 320;//dp
        public static final int BANNER_HEIGHT = 50;//dp
        public static final Params None = new Params.Builder().build();
        public static final Params BannerDefault = new Params.Builder().withSize(BANNER_WIDTH, BANNER_HEIGHT).build();

        public static final class Builder {
            private Integer _width;
            private Integer _height;

            public Builder withSize(final int width, final int height) {
                _width = width;
                _height = height;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }

        private Params(final Builder builder) {
            _width = builder._width;
            _height = builder._height;
        }

        final Integer _width;
        final Integer _height;

        public Integer getHeight() {
            return _height;
        }

        public Integer getWidth() {
            return _width;
        }

        /**
         * Converts dp to pixels by screen density and truncates the result, so 50 dp at density
         * 1.5 gives 75 px. Width and height are unboxed here, so callers check hasSize first, as
         * AdBannerView does.
         */
        public int getRealWidth(final Activity activity) {
            return (int) (_width * Screen.getDensity(activity));
        }

        public int getRealHeight(final Activity activity) {
            return (int) (_height * Screen.getDensity(activity));
        }

        /**
         * None has no size, so it returns false. A zero or negative dimension also counts as no
         * size.
         */
        boolean hasSize() {
            return _width != null && _height != null && _width > 0 && _height > 0;
        }
    }//class

    interface AdViewCallback {
        void onShown(View adView);

        void destroy();
    }

    void showAd(View adView, Params params, AdViewCallback adViewCallback);

}
