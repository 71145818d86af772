/*
 * Holds one find-me number in final fields filled once from the nested Builder. The builder names
 * three values differently: its number becomes offnetNumber, description becomes label, and status
 * becomes enabled. When not set, priority defaults to 0 and enabled to false. The timeout is fixed
 * by the builder rather than set by callers.
 */
package app.domain;

/**
 * Immutable find-me number built through Builder: an outside number the account also rings, with
 * its label, priority and enabled state.
 */
public final class FindMeNumber {
    private final long id;
    private final String offnetNumber;
    private final String label;
    private final long priority;
    private final long timeout;
    private final boolean enabled;

    /**
     * Each field is copied from the builder once, so later builder calls do not change a number
     * that is already built.
     */
    private FindMeNumber(Builder builder) {
        id = builder.id;
        offnetNumber = builder.number;
        label = builder.description;
        priority = builder.priority;
        timeout = builder.timeout;
        enabled = builder.status;
    }

    public String getOffnetNumber() {
        return offnetNumber;
    }

    public String getLabel() {
        return label;
    }

    public long getPriority() {
        return priority;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The timeout keeps the table's default of 10.
     */
    public static final class Builder {
        private long id;
        private String number;
        private String description;
        private long priority;
        private final long timeout = 10;
        private boolean status;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPriority(long priority) {
            this.priority = priority;
            return this;
        }

        /**
         * status becomes isEnabled on the built number; it stays false if this setter is never
         * called.
         */
        public Builder setStatus(boolean status) {
            this.status = status;
            return this;
        }

        public FindMeNumber build() {
            return new FindMeNumber(this);
        }
    }
}
