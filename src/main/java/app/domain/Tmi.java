/*
 * Holds an immutable record of a list, set through TmiBuilder: its keyword, subscriber counts,
 * company and send status, plus its welcome messages. Ids and counts are kept as strings exactly
 * as given. Through the builder, the welcome message list is never null, which toString depends
 * on.
 */
package app.domain;

import java.util.ArrayList;
import java.util.List;

public final class Tmi {

    private final String tmiListId;
    private final String companyId;
    private final String listName;
    private final String tmiKeywordId;
    private final String joinKeyword;
    private final String subscriberCount;
    private final String manualSubscriberCount;
    private final String companyName;
    private final String sendStatus;
    /**
     * Shares the list object passed to the builder, so later changes to that list show through
     * here as well.
     */
    private final List<TmiWelcomeMessage> welcomeMessages;

    /**
     * Public constructor taking a builder; build() is a shortcut for it.
     */
    public Tmi(TmiBuilder builder) {
        tmiListId = builder.tmiListId;
        companyId = builder.companyId;
        listName = builder.listName;
        tmiKeywordId = builder.tmiKeywordId;
        joinKeyword = builder.joinKeyword;
        subscriberCount = builder.subscriberCount;
        manualSubscriberCount = builder.manualSubscriberCount;
        companyName = builder.companyName;
        sendStatus = builder.sendStatus;
        welcomeMessages = builder.welcomeMessages;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Tmi: ");
        sb.append("tmiListId = + ").append(tmiListId);
        sb.append(", companyId = ").append(companyId);
        sb.append(", listName = ").append(listName);
        sb.append(", tmiKeywordId = ").append(tmiKeywordId);
        sb.append(", joinKeyword = ").append(joinKeyword);
        sb.append(", subscriberCount = ").append(subscriberCount);
        sb.append(", manualSubscriberCount = ").append(manualSubscriberCount);
        sb.append(", companyName = ").append(companyName);
        sb.append(", sendStatus = ").append(sendStatus);
        // Prints the list through its own toString, which includes each message's toString. This
        // needs a non-null list, which the builder provides.
        sb.append(", ").append(welcomeMessages.toString());
        return sb.toString();
    }

    public String getListName() {
        return listName;
    }
    
    public String getTmiListId() {
        return tmiListId;
    }


    /**
     * Setters return this for chaining; text fields left unset are null in the built Tmi.
     */
    public static class TmiBuilder {

        private String tmiListId;
        private String companyId;
        private String listName;
        private String tmiKeywordId;
        private String joinKeyword;
        private String subscriberCount;
        private String manualSubscriberCount;
        private String companyName;
        private String sendStatus;
        /**
         * Starts as an empty list, so a Tmi built without messages holds an empty list rather than
         * null.
         */
        private List<TmiWelcomeMessage> welcomeMessages = new ArrayList<>();

        /**
         * Each build hands the builder's current list to the new Tmi, so two Tmi built from one
         * builder share the same list.
         */
        public Tmi build() {
            return new Tmi(this);
        }

        public TmiBuilder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public TmiBuilder setCompanyName(String companyName) {
            this.companyName = companyName;
            return this;
        }

        public TmiBuilder setJoinKeyword(String joinKeyword) {
            this.joinKeyword = joinKeyword;
            return this;
        }

        public TmiBuilder setListName(String listName) {
            this.listName = listName;
            return this;
        }

        public TmiBuilder setManualSubscriberCount(String manualSubscriberCount) {
            this.manualSubscriberCount = manualSubscriberCount;
            return this;
        }

        public TmiBuilder setSendStatus(String sendStatus) {
            this.sendStatus = sendStatus;
            return this;
        }

        public TmiBuilder setSubscriberCount(String subscriberCount) {
            this.subscriberCount = subscriberCount;
            return this;
        }

        public TmiBuilder setTmiKeywordId(String tmiKeywordId) {
            this.tmiKeywordId = tmiKeywordId;
            return this;
        }

        public TmiBuilder setTmiListId(String tmiListId) {
            this.tmiListId = tmiListId;
            return this;
        }

        /**
         * A null argument is ignored and the current list is kept, whether that is the default
         * empty one or one set earlier.
         */
        public TmiBuilder setWelcomeMessages(List<TmiWelcomeMessage> welcomeMessages) {
            if (null != welcomeMessages) {
                this.welcomeMessages = welcomeMessages;
            }
            return this;
        }

    }
}
