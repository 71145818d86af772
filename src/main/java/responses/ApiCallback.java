package responses;

/**
 * Base of every API response: the common status fields each parser fills. The server's error
 * code arrives in "code"; it is also read as the error code and the status code.
 */
public class ApiCallback {

    private String status;
    private String message;
    private String code;
    private String response;
    private String type;

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setResponse(final String response) {
        this.response = response;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Writes the same field as setCode, so whichever runs last wins.
     */
    public void setErrorCode(final String errorCode) {
        this.code = errorCode;
    }

    /**
     * A response is complete once the server reported a status.
     */
    public boolean isComplete() {
        // Any status counts, a failure status included.
        return null != status;
    }

    public boolean isSuccessful() {
        // Case-insensitive; a null status is not successful.
        return "success".equalsIgnoreCase(status);
    }

    public String getStatusText() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getErrorCode() {
        return code;
    }

    public String getStatusCode() {
        return code;
    }

    /**
     * The code as a number; 0 when there is none or it is not numeric.
     */
    public int getErrorId() {
        try {
            // "-32021" gives -32021. Null, text and values beyond int range all throw
            // NumberFormatException, so they read as 0, the same as a real "0".
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public String getType() {
        return type;
    }
}
