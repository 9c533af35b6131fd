/*
 * Opens a URL's stream as a privileged action. An IOException from openStream reaches
 * doPrivileged, which wraps it in PrivilegedActionException.
 */
package support.io;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

class UrlStreamAction implements PrivilegedExceptionAction {
    private final URL url;

    UrlStreamAction(URL url) {
        this.url = url;
    }

    public Object run() throws IOException {
        return url.openStream();
    }
}
