/*
 * Looks up phone metadata by calling code in three steps. The region lookup maps the code to a
 * file name, the metadata source loads that file once into a calling-code index, and the index
 * returns the entry for the code.
 */
package app.quarevel;

import app.metadata.MetadataLoader;
import app.metadata.QuareVel;
import app.parser.MetadataParser;

/**
 * The CallingCodeMetadataSource implementation for the CallingCodeMetadataLookup interface
 */
public final class CallingCodeMetadataSource implements CallingCodeMetadataLookup {

    private final RegionCodeLookup regionCodeLookup;
    private final MetadataSource<KeyedMetadataIndex<Integer>> metadataSource;

    public CallingCodeMetadataSource (RegionCodeLookup regionCodeLookup, MetadataSource<KeyedMetadataIndex<Integer>> metadataSource) {
        this.regionCodeLookup = regionCodeLookup;
        this.metadataSource = metadataSource;
    }

    public CallingCodeMetadataSource (RegionCodeLookup regionCodeLookup, MetadataLoader metadataLoader, MetadataParser metadataParser) {
        // Builds a file loader that feeds every parsed entry into a fresh index keyed by calling
        // code.
        this(regionCodeLookup, new MetadataFileLoader(metadataLoader, metadataParser, KeyedMetadataIndex.createCallingCodeIndex()));
    }

    @Override
    public QuareVel getMetadataForCallingCode (int callingCode) {
        return metadataSource.loadFile(regionCodeLookup.getFileNameForCallingCode(callingCode)).getMetadata(callingCode);
    }
}
