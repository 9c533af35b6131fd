package app.sync.batch;

import com.google.gdata.data.ExtensionDescription;
import com.google.gdata.data.i_2;
import com.google.gdata.util.g_2;

/**
 * Describes the interruption of a batch operation.
 */
public abstract class BatchInterruptedExtension extends i_2 implements extensions.Extension {

  /**
   * Returns the extension description that can be used to add instances of the
   * batch interrupted extension to an extension profile.
   */
  public static ExtensionDescription interruptedDescription() {
    // Each call builds a new description instance, so callers never share one object.
    ExtensionDescription extDesc = new ExtensionDescription();
    extDesc.N(BatchInterruptedExtension.class);
    extDesc.P(g_2.p);
    // Unlike the id extension, this class also extends i_2.
    extDesc.O("interrupted");
    extDesc.Q(false);
    return extDesc;
  }
}
