/*
 * Holds an immutable welcome message, set through TmiWelcomeMessageBuilder: a subject, a body, a
 * send delay given as days and a time of day, a time zone, bookkeeping values and the list it
 * belongs to. Everything except the TmiList reference is a string as given. There are no getters,
 * so the data is readable only through toString, which Tmi uses when printing its message list.
 */
package app.domain;

public final class TmiWelcomeMessage {

    private final String id;
    private final String subject;
    private final String body;
    /**
     * Stored as text; nothing here parses it into a number.
     */
    private final String sendDelayDays;
    private final String sendDelayTime;
    private final String timezone;
    private final String deleted;
    private final String created;
    private final String modified;
    /**
     * May be null when the builder was not given a list.
     */
    private final TmiList tmiList;

    public TmiWelcomeMessage(TmiWelcomeMessageBuilder builder) {
        id = builder.id;
        subject = builder.subject;
        body = builder.body;
        sendDelayDays = builder.sendDelayDays;
        sendDelayTime = builder.sendDelayTime;
        timezone = builder.timezone;
        deleted = builder.deleted;
        created = builder.created;
        modified = builder.modified;
        tmiList = builder.tmiList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("TmiWelcomeMessageDto: ");
        sb.append("id = + ").append(id);
        sb.append(", subject = ").append(subject);
        sb.append(", body = ").append(body);
        sb.append(", sendDelayDays = ").append(sendDelayDays);
        sb.append(", sendDelayTime = ").append(sendDelayTime);
        sb.append(", timezone = ").append(timezone);
        sb.append(", deleted = ").append(deleted);
        sb.append(", created = ").append(created);
        sb.append(", modified = ").append(modified);
        // Appending the TmiList object nests its own toString here, or prints "null" when it is
        // unset.
        sb.append(", tmiList = ").append(tmiList);
        return sb.toString();
    }

    /**
     * Setters return this for chaining. build does no checks, so fields left unset are null.
     */
    public static class TmiWelcomeMessageBuilder {

        private String id;
        private String subject;
        private String body;
        private String sendDelayDays;
        private String sendDelayTime;
        private String timezone;
        private String deleted;
        private String created;
        private String modified;
        private TmiList tmiList;

        public TmiWelcomeMessageBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Each call creates a new message from the builder's current values.
         */
        public TmiWelcomeMessage build() {
            return new TmiWelcomeMessage(this);
        }

        public TmiWelcomeMessageBuilder setCreated(String created) {
            this.created = created;
            return this;
        }

        public TmiWelcomeMessageBuilder setDeleted(String deleted) {
            this.deleted = deleted;
            return this;
        }

        public TmiWelcomeMessageBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public TmiWelcomeMessageBuilder setModified(String modified) {
            this.modified = modified;
            return this;
        }

        public TmiWelcomeMessageBuilder setSendDelayDays(String sendDelayDays) {
            this.sendDelayDays = sendDelayDays;
            return this;
        }

        public TmiWelcomeMessageBuilder setSendDelayTime(String sendDelayTime) {
            this.sendDelayTime = sendDelayTime;
            return this;
        }

        public TmiWelcomeMessageBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public TmiWelcomeMessageBuilder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public TmiWelcomeMessageBuilder setTmiList(TmiList tmiList) {
            this.tmiList = tmiList;
            return this;
        }

    }

}
