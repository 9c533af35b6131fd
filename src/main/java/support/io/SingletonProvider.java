/*
 * Creates one shared provider lazily on the first getInstance call and returns that same object on
 * later calls.
 */
package support.io;

public abstract class SingletonProvider {
    private static SingletonProvider instance = null;

    public SingletonProvider() {
        super();
    }

    public static SingletonProvider getInstance() {
        if( instance == null )
            instance = new DefaultSingletonProvider();

        return( instance );
    }
}
