/*
 * Looks up a named resource relative to a class as a privileged action. Class.getResourceAsStream
 * returns null, not an exception, when the resource is not found.
 */
package support.io;

import java.security.PrivilegedExceptionAction;

class ResourceStreamAction implements PrivilegedExceptionAction {
    private final Class resourceClass;
    private final String resourceName;

    ResourceStreamAction(Class resourceClass, String resourceName) {
        this.resourceClass = resourceClass;
        this.resourceName = resourceName;
    }

    public Object run() {
        return resourceClass.getResourceAsStream( resourceName );
    }
}
