package app.quarevel;

import app.metadata.QuareVel;

/**
 * A generic interface for looking up metadata using region codes
 */
public interface RegionMetadataLookup {

    /**
     * Get metadata for a region code
     *
     * @param    regionCode    The region code associated with a metadata
     * @return                  QuareVel metadata for given region code
     */
    QuareVel getMetadataForRegion (String regionCode);
}
