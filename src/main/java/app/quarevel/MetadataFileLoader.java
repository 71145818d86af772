/*
 * Loads named metadata files lazily and feeds every parsed QuareVel into one shared sink. It
 * records which file names are done, so each file is read at most once. loadFile returns the same
 * sink every time, so callers query it once the file they need has been merged in.
 */
package app.quarevel;

import app.metadata.MetadataLoader;
import app.metadata.QuareVel;
import app.parser.MetadataParser;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MetadataFileLoader<T extends MetadataSink> implements MetadataSource<T> {

    private final Map<String, String> loadedFiles;
    private final T sink;
    private final MetadataLoader loader;
    private final MetadataParser parser;

    MetadataFileLoader (MetadataLoader loader, MetadataParser parser, T sink) {
        this.loader = loader;
        this.parser = parser;
        this.sink = sink;
        this.loadedFiles = new ConcurrentHashMap();
    }

    private synchronized void loadIntoSink (String fileName) {
        // Checked again under the lock because another thread may have finished this file after
        // the unlocked check in loadFile.
        if (loadedFiles.containsKey(fileName)) { return; }

        Collection<QuareVel> collection = readMetadata(fileName);
        for (QuareVel quareVel : collection) {
            sink.accept(quareVel);
        }
        // A file is marked only after all its entries are accepted, so a failed read stays
        // unmarked and the next call retries it.
        loadedFiles.put(fileName, fileName);
    }

    private Collection<QuareVel> readMetadata (String fileName) {
        try {
            InputStream is = loader.loadMetadata(fileName);
            return parser.parse(is);
        }
        catch (IllegalArgumentException | IllegalStateException e) {
            throw new IllegalStateException("Failed to read file " + fileName, e);
        }
    }

    @Override
    public T loadFile (String fileName) {
        if (!loadedFiles.containsKey(fileName)) {
            loadIntoSink(fileName);
        }
        return sink;
    }
}
