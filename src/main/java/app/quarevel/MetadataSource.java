/*
 * Returns the sink once the named file's entries have been loaded into it.
 */
package app.quarevel;

public interface MetadataSource<T extends MetadataSink> {

    T loadFile (String fileName);
}
