/*
 * Holds an immutable record of a list, set through TmiListBuilder: its id, name, engagement type,
 * time zone, and deleted, modified and created values, all as strings. There are no getters, so
 * the data is reachable only through toString, which TmiWelcomeMessage uses when it prints itself.
 */
package app.domain;

public final class TmiList {

    private final String id;
    private final String listName;
    private final String engagementType;
    private final String timezone;
    /**
     * Kept as given text; nothing here reads it as a flag.
     */
    private final String deleted;
    private final String modified;
    private final String created;

    /**
     * Public; copies each builder field without checks, so unset values are null.
     */
    public TmiList(TmiListBuilder builder) {
        id = builder.id;
        listName = builder.listName;
        engagementType = builder.engagementType;
        timezone = builder.timezone;
        deleted = builder.deleted;
        modified = builder.modified;
        created = builder.created;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("TmiList: ");
        sb.append("Id = + ").append(id);
        sb.append(", ListName = ").append(listName);
        sb.append(", EngagementType = ").append(engagementType);
        sb.append(", Timezone = ").append(timezone);
        sb.append(", Deleted = ").append(deleted);
        sb.append(", Modified = ").append(modified);
        sb.append(", Created = ").append(created);
        return sb.toString();
    }

    /**
     * Each setter returns this. build can be called any number of times, and each call gives a
     * separate TmiList with the values set at that moment.
     */
    public static class TmiListBuilder {
        private String id;
        private String listName;
        private String engagementType;
        private String timezone;
        private String deleted;
        private String modified;
        private String created;

        public TmiList build() {
            return new TmiList(this);
        }

        public TmiListBuilder setCreated(String created) {
            this.created = created;
            return this;
        }

        public TmiListBuilder setDeleted(String deleted) {
            this.deleted = deleted;
            return this;
        }

        public TmiListBuilder setEngagementType(String engagementType) {
            this.engagementType = engagementType;
            return this;
        }

        public TmiListBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public TmiListBuilder setListName(String listName) {
            this.listName = listName;
            return this;
        }

        public TmiListBuilder setModified(String modified) {
            this.modified = modified;
            return this;
        }

        public TmiListBuilder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }
    }
}
