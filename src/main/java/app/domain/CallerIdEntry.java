package app.domain;

/**
 * A number the account may show as its caller id, with its label.
 */
public final class CallerIdEntry {

    private final String number;
    private final String label;

    /**
     * Both values are fixed at construction; neither is checked for null.
     */
    public CallerIdEntry(final String number, final String label) {
        this.number = number;
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }
}
