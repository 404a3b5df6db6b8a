// Stand-in for org.xms.g.common.ConnectionResult (adapter layer): the status codes the app reads.
package org.xms.g.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }

    /** The SUCCESS code. */
    public static int c() {
        return 0;
    }
}
