/*
 * Answers metadata queries by calling code and by region from one shared MetadataIndex. Before
 * each read it loads the file that the region lookup names. Calling-code queries are limited to
 * non-geographic codes and region queries to geographic regions. This matches how MetadataIndex
 * files each entry, so each query searches the index where its entry is stored.
 */
package app.quarevel;

import app.metadata.QuareVel;
import app.metadata.MetadataLoader;
import app.phonenumber.PhoneNumberUtil;
import app.parser.MetadataParser;

/**
 * The responsibility of the QuareVelProvider class is to provide access to the
 * phone metadata using calling code and region code
 * uses {@link QuareVel} to access the metadata
 */
public final class QuareVelProvider implements MetadataProvider {

    private final RegionCodeLookup regionCodeLookup;
    private final MetadataSource<MetadataIndex> metadataSource;

    public QuareVelProvider (RegionCodeLookup regionCodeLookup, MetadataSource<MetadataIndex> metadataSource) {
        this.regionCodeLookup = regionCodeLookup;
        this.metadataSource = metadataSource;
    }

    @Override
    public QuareVel getMetadataForCallingCode (int callingCode) {

        // Geographic calling codes are refused with IllegalArgumentException before any file is
        // loaded.
        if (PhoneNumberUtil.isGeoCallingCode(callingCode)) {
            throw new IllegalArgumentException(callingCode + " calling code belongs to a geo entity");
        }
        return metadataSource.loadFile(regionCodeLookup.getFileNameForCallingCode(callingCode)).getByCallingCode(callingCode);
    }

    @Override
    public QuareVel getMetadataForRegion (String regionCode) {

        // In the same way, non-geographic region codes are refused before loading.
        if (!PhoneNumberUtil.isGeoRegion(regionCode)) {
            throw new IllegalArgumentException(regionCode + " region code is a non-geo entity");
        }
        return metadataSource.loadFile(regionCodeLookup.getFileNameForRegion(regionCode)).getByRegion(regionCode);
    }

    public QuareVelProvider (RegionCodeLookup regionCodeLookup, MetadataLoader metadataLoader, MetadataParser metadataParser) {
        this(regionCodeLookup, new MetadataFileLoader(metadataLoader, metadataParser, new MetadataIndex()));
    }
}
