package app.sync.batch;

import com.google.gdata.data.ExtensionDescription;
import com.google.gdata.data.i_2;
import com.google.gdata.util.g_2;

/**
 * Describes the status of a batch operation.
 */
public abstract class BatchStatusExtension extends i_2 implements extensions.Extension {

  /**
   * Returns the extension description that can be used to add instances of the
   * batch status extension to an extension profile.
   */
  public static ExtensionDescription statusDescription() {
    // Each call builds a new description instance, so callers never share one object.
    ExtensionDescription extDesc = new ExtensionDescription();
    extDesc.N(BatchStatusExtension.class);
    extDesc.P(g_2.p);
    // Alongside id, operation and interrupted, this completes the four declared on c_2.
    extDesc.O("status");
    extDesc.Q(false);
    return extDesc;
  }
}
