package app.sync.batch;

import com.google.gdata.data.ExtensionDescription;
import com.google.gdata.data.i_2;
import com.google.gdata.util.g_2;

/**
 * Describes a batch operation.
 */
public abstract class BatchOperationExtension extends i_2 implements extensions.Extension {

  /**
   * Returns the extension description that can be used to add instances of the
   * batch operation extension to an extension profile.
   */
  public static ExtensionDescription operationDescription() {
    // Returns a new description each call; BatchExtensions registers two separate instances of it.
    ExtensionDescription extDesc = new ExtensionDescription();
    extDesc.N(BatchOperationExtension.class);
    extDesc.P(g_2.p);
    // "operation" is the only batch description declared on both c_2 and d_2.
    extDesc.O("operation");
    extDesc.Q(false);
    return extDesc;
  }
}
