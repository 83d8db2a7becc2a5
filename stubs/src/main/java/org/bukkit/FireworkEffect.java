// Stand-in for the Bukkit server API: one firework burst.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(List<Color> colors, List<Color> fades, boolean trail) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();
        private boolean trail;

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        public Builder withFade(Color color) {
            fades.add(color);
            return this;
        }

        public Builder withTrail() {
            trail = true;
            return this;
        }

        /**
         * Builds an effect even with no colour in this stub, unlike Bukkit, which rejects an
         * effect without any colour.
         */
        public FireworkEffect build() {
            return new FireworkEffect(List.copyOf(colors), List.copyOf(fades), trail);
        }
    }
}
