/*
 * Stores QuareVel entries in a concurrent map, keyed by a value that a pluggable extractor pulls
 * from each entry. Factories build an index keyed by calling code or by region code. Entries come
 * in through accept and are read back with getMetadata.
 */
package app.quarevel;

import app.metadata.QuareVel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class KeyedMetadataIndex<T> implements MetadataSink {

    private final ConcurrentMap<T, QuareVel> metadataByKey;
    private final KeyExtractor<T> keyExtractor;

    private KeyedMetadataIndex (KeyExtractor<T> keyExtractor) {
        this.metadataByKey = new ConcurrentHashMap();
        this.keyExtractor = keyExtractor;
    }

    static KeyedMetadataIndex<Integer> createCallingCodeIndex () {
        return new KeyedMetadataIndex(new KeyExtractor<Integer>() {
            @Override
            public Integer extractKey (QuareVel metadata) { return metadata.getCallingCode(); }
        });
    }

    static KeyedMetadataIndex<String> createRegionIndex () {
        return new KeyedMetadataIndex(new KeyExtractor<String>() {
            @Override
            public String extractKey (QuareVel metadata) { return metadata.getRegionCode(); }
        });
    }

    @Override
    public void accept (QuareVel metadata) {
        // A later entry with the same key replaces the earlier one, and ConcurrentHashMap rejects
        // a null key with NullPointerException.
        metadataByKey.put(keyExtractor.extractKey(metadata), metadata);
    }

    KeyExtractor<T> getKeyExtractor () { return keyExtractor; }

    QuareVel getMetadata (T key) {
        // A null key returns null here instead of reaching the map, which would throw.
        return key != null ? metadataByKey.get(key) : null;
    }

    interface KeyExtractor<T> {
        T extractKey (QuareVel metadata);
    }
}
