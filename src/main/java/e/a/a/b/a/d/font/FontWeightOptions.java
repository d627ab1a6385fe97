/*
 * Describes a font weight filter: an enabled flag, an italic flag, an all-weights flag and a list
 * of accepted integer weights, combined by supportsWeight. A new instance is disabled and not
 * italic, accepts all weights and has an empty list.
 */
package e.a.a.b.a.d.font;

import java.util.ArrayList;
import java.util.List;

public class FontWeightOptions {

    private boolean enabled;
    private boolean italic;
    private boolean allWeights;

    private List<Integer> weights;

    public FontWeightOptions() {
        this.enabled = false;
        this.italic = false;
        this.allWeights = true;
        weights = new ArrayList<>();
    }

    /**
     * Returns the live list, which is how callers add weights, as there is no setter.
     */
    public List<Integer> getWeights() {
        return weights;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAllWeights() {
        return allWeights;
    }

    public boolean supportsWeight(int weight) {
        // Disabled always gives false. When enabled, allWeights accepts anything; otherwise the
        // list decides. Example: with [400, 700], 700 gives true and 500 gives false.
        if (isEnabled()) {
            return isAllWeights() || weights.contains(weight);
        } else {
            return false;
        }
    }

    public void setItalic(boolean b) {
        italic = b;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setAllWeights(boolean b) {
        allWeights = b;
    }


}
