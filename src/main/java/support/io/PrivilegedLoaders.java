/*
 * Runs class-loader, resource-stream, resource-lookup, class-path and URL-stream operations
 * through AccessController.doPrivileged, each wrapped in a small action object, and casts the
 * returned Object to the expected type.
 */
package support.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * Privileged operations
 */
abstract class PrivilegedLoaders {

    /**
     * Gets the context class loader as a privileged action.
     */
    public static ClassLoader getContextClassLoader() {
        return( ( ClassLoader )AccessController.doPrivileged( new ContextClassLoaderAction() ) );
    }

    /**
     * Gets an InputStream for a resource as a privileged action.
     */
    public static InputStream getResourceStream(Class resourceClass, String resourceName)
            throws IOException {
        try {
            return( ( InputStream )AccessController.doPrivileged( new ResourceStreamAction( resourceClass, resourceName ) ) );
        }
        catch( PrivilegedActionException ex ) {
            // A checked failure inside the action arrives wrapped in PrivilegedActionException.
            // Its cause is cast to IOException and rethrown, so callers see only the method's
            // declared IOException.
            throw( ( IOException )ex.getException() );
        }
    }

    public static URL[] getResources( ClassLoader loader, String name ) {
        return( ( URL[] )AccessController.doPrivileged( new ResourcesAction( loader, name ) ) );
    }

    public static URL[] getClassPathUrls( String classPathStr ) {
        return( ( URL[] )AccessController.doPrivileged( new ClassPathUrlsAction( classPathStr ) ) );
    }

    public static InputStream openUrlStream( URL url )
            throws IOException {
        try {
            return( ( InputStream )AccessController.doPrivileged( new UrlStreamAction( url ) ) );
        }
        catch( PrivilegedActionException ex ) {
            // UrlStreamAction's run declares IOException, so an openStream failure is unwrapped
            // here and rethrown to the caller.
            throw( ( IOException )ex.getException() );
        }
    }
}
