/*
 * Holds a name and a value string, both set once in the constructor.
 */
package support.io;

public class NamePair {
    private String name = null;
    private String value = null;

    public NamePair( String name, String value ) {
        super();
        this.name = name;
        this.value = value;
    }
}
