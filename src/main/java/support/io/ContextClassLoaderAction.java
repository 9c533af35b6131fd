/*
 * Reads the current thread's context class loader as a PrivilegedAction, returning null when a
 * SecurityException blocks the read.
 */
package support.io;

import java.security.PrivilegedAction;

class ContextClassLoaderAction implements PrivilegedAction {
    public Object run() {
        ClassLoader classloader = null;
        try {
            classloader = Thread.currentThread().getContextClassLoader();
        }
        catch( SecurityException ex ) {
        }
        return( classloader );
    }
}
