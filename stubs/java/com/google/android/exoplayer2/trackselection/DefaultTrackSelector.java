// Stand-in for a modified ExoPlayer 2.9 (not served): track selection parameters (preferred text
// language, per-renderer overrides keyed by that renderer's track groups).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class SelectionOverride {
        public final int groupIndex;

        /**
         * The track indices are dropped here, while ExoPlayer's SelectionOverride keeps them in
         * tracks and length.
         */
        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
        }
    }

    public static final class Parameters {
        public final String preferredTextLanguage;
        private final Map<List<Object>, SelectionOverride> overrides; // key: (renderer index, groups)

        private Parameters(String preferredTextLanguage, Map<List<Object>, SelectionOverride> overrides) {
            this.preferredTextLanguage = preferredTextLanguage;
            this.overrides = overrides;
        }

        /** The override for these groups of the renderer, or null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            return overrides.get(Arrays.asList(rendererIndex, groups));
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private String preferredTextLanguage;
        private final Map<List<Object>, SelectionOverride> overrides;

        private ParametersBuilder(Parameters from) {
            preferredTextLanguage = from.preferredTextLanguage;
            overrides = new HashMap<>(from.overrides);
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.put(Arrays.asList(rendererIndex, groups), override);
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String language) {
            preferredTextLanguage = language;
            return this;
        }
    }

    private Parameters parameters = new Parameters(null, new HashMap<>());

    /**
     * The factory is ignored here, while ExoPlayer's selector uses it to create its adaptive track
     * selections.
     */
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder builder) {
        parameters = new Parameters(builder.preferredTextLanguage, new HashMap<>(builder.overrides));
    }
}
