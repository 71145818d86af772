/*
 * Splits incoming entries into two indexes. Entries whose region code counts as a geographic
 * region are keyed by region, and all others are keyed by calling code.
 */
package app.quarevel;

import app.metadata.QuareVel;
import app.phonenumber.PhoneNumberUtil;

final class MetadataIndex implements MetadataSink {

    private final KeyedMetadataIndex<Integer> byCallingCode;
    private final KeyedMetadataIndex<String> byRegion;

    MetadataIndex () {
        byCallingCode = KeyedMetadataIndex.createCallingCodeIndex();
        byRegion = KeyedMetadataIndex.createRegionIndex();
    }

    @Override
    public void accept (QuareVel quareVel) {
        // Uses the region index's own extractor, so the routing test reads the same key that index
        // would store.
        String regionCode = byRegion.getKeyExtractor().extractKey(quareVel);
        if (PhoneNumberUtil.isGeoRegion(regionCode)) {
            byRegion.accept(quareVel);
        } else {
            byCallingCode.accept(quareVel);
        }
    }

    QuareVel getByCallingCode (int callingCode) { return byCallingCode.getMetadata(callingCode); }
    QuareVel getByRegion (String region) { return byRegion.getMetadata(region); }
}
