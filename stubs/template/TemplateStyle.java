/*
 * Stand-in for the ad service's native template style: it only carries the slot's background.
 */
package template;

import android.graphics.drawable.Drawable;

public class TemplateStyle {
    public final Drawable background;

    TemplateStyle(Drawable background) {
        this.background = background;
    }

    public static class Builder {
        private Drawable background;

        public Builder withBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public TemplateStyle build() {
            return new TemplateStyle(background);
        }
    }
}
