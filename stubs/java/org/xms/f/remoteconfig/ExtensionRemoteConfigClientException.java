// Stand-in for org.xms.f.remoteconfig.ExtensionRemoteConfigClientException (remote config adapter layer).
package org.xms.f.remoteconfig;

public class ExtensionRemoteConfigClientException extends Exception {
    public ExtensionRemoteConfigClientException(String message) {
        super(message);
    }
}
