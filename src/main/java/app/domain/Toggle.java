/*
 * Holds a toggle's enabled state, selected state and label, all read-only after construction.
 */
package app.domain;

public class Toggle {
    private final boolean enabled;
    private boolean selected;
    private String label;

    /**
     * With only enabled given, selected is false and label is null.
     */
    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }
    public Toggle(boolean enabled, boolean selected, String label) {
        this.enabled = enabled;
        this.selected = selected;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }
}
