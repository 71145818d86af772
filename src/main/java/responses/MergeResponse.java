package responses;

/**
 * Result of merging calls: the conference the calls were joined into.
 */
public class MergeResponse extends ApiCallback {

    /**
     * Null until a parser sets it.
     */
    private String conferenceId;

    public void setConferenceId(final String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
