package app.sync.batch;

import com.google.gdata.data.ExtensionDescription;
import com.google.gdata.util.g_2;

/**
 * Describes the ID of a batch operation.
 */
public abstract class BatchIdExtension implements extensions.Extension {


  /**
   * Returns the extension description that can be used to add instances of the
   * batch id extension to an extension profile.
   */
  public static ExtensionDescription idDescription() {
    // Each call builds a new description, so registrations never share one instance.
    ExtensionDescription extDesc = new ExtensionDescription();
    extDesc.N(BatchIdExtension.class);
    extDesc.P(g_2.p);
    // The local name is "id"; the other batch descriptions use "interrupted", "operation" and
    // "status".
    extDesc.O("id");
    extDesc.Q(false);
    return extDesc;
  }

  
}
