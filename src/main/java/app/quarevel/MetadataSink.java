/*
 * Receives parsed QuareVel entries one at a time for indexing.
 */
package app.quarevel;

import app.metadata.QuareVel;

interface MetadataSink {

    void accept (QuareVel quareVel);
}
