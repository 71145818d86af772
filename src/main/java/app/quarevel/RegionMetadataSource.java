/*
 * Looks up metadata by region code. The region lookup names the file, the source loads it once
 * into a region-keyed index, and the index returns the entry.
 */
package app.quarevel;

import app.metadata.MetadataLoader;
import app.metadata.QuareVel;
import app.parser.MetadataParser;

public final class RegionMetadataSource implements RegionMetadataLookup {

    private final RegionCodeLookup regionCodeLookup;
    private final MetadataSource<KeyedMetadataIndex<String>> metadataSource;

    public RegionMetadataSource (RegionCodeLookup regionCodeLookup, MetadataSource<KeyedMetadataIndex<String>> metadataSource) {
        this.regionCodeLookup = regionCodeLookup;
        this.metadataSource = metadataSource;
    }

    public RegionMetadataSource (RegionCodeLookup regionCodeLookup, MetadataLoader metadataLoader, MetadataParser metadataParser) {
        this(regionCodeLookup, new MetadataFileLoader(metadataLoader, metadataParser, KeyedMetadataIndex.createRegionIndex()));
    }

    @Override
    public QuareVel getMetadataForRegion (String regionCode) {
        // A region with no entry in the loaded file yields null from the index.
        return metadataSource.loadFile(regionCodeLookup.getFileNameForRegion(regionCode)).getMetadata(regionCode);
    }
}
