/*
 * Implements Transferable around a StreamSource. The constructor sets only the input source, while
 * the cached source, data, text, name and provider start null and the flavor list starts as a
 * shared empty array.
 */
package support.io;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class DataTransferable implements Transferable {
    private StreamSource cachedSource = null;
    private DataFlavor[] flavors = EMPTY_FLAVORS;
    private Object data = null;
    private String text = null;
    private SingletonProvider provider = null;
    private String name = null;
    private StreamSource inputSource = null;
    private static final DataFlavor[] EMPTY_FLAVORS = new DataFlavor[0];

    public DataTransferable( StreamSource inputSource ) {
        super();
        this.inputSource = inputSource;
    }
}
