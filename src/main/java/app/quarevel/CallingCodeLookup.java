package app.quarevel;

import app.metadata.QuareVel;

/**
 * A generic interface for looking up metadata using calling codes
 */
public interface CallingCodeLookup {

    /**
     * Get phone metadata for a calling code
     *
     * @param    callingCode    The calling code associated with a metadata
     * @return                  QuareVel for given calling code
     */
    QuareVel getMetadataForCallingCode (int callingCode);
}
