package support.io;

import java.io.InputStream;

/**
 * Represents a source from which a java.io.InputStream can be obtained
 * by calling openStream().
 */
public interface StreamSource {

    /**
     * Obtains an InputStream for the StreamSource
     */
    public InputStream openStream();

    /**
     * Gets the name associated with the StreamSource
     */
    public String getName();

}
