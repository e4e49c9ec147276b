/*
 * Stand-in for the ad service's native ad request: it only carries the slot's background.
 */
package nativead;

import android.graphics.drawable.Drawable;

public class AdRequest {
    public final Drawable background;

    AdRequest(Drawable background) {
        this.background = background;
    }

    public static class Builder {
        Drawable background;

        public Builder withBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(background);
        }
    }

    public static class AdRequestBuilder extends Builder {

        public AdRequestBuilder background(Drawable background) {
            withBackground(background);
            return this;
        }

        public AdRequestBuilder setBackground(Drawable background) {
            return background(background);
        }
    }
}
