package app.models;

import responses.ApiCallback;

/**
 * Response that carries only the common status fields.
 */
public class BasicResponseModel extends ApiCallback {

}
