package app.sync.batch;

import com.google.gdata.data.ExtensionProfile;
import com.google.gdata.util.g_2;

/**
 * Extension profile routines for the batch extensions.
 */
public abstract class BatchExtensions {

  /**
   * Declares the {@link BatchIdExtension}, {@link BatchOperationExtension},
   * {@link BatchInterruptedExtension} and {@link BatchStatusExtension} on
   * {@code com.google.gdata.data.c_2} in the specified profile.
   * 
   * @param p
   *          The profile to which the batch extensions will be added
   */
  public static void registerBatchExtensions(ExtensionProfile p) {
    // All four descriptions go on c_2; each call passes a fresh description.
    p.d(com.google.gdata.data.c_2.class, BatchIdExtension.idDescription());
    p.d(com.google.gdata.data.c_2.class, BatchOperationExtension
        .operationDescription());
    p.d(com.google.gdata.data.c_2.class, BatchInterruptedExtension
        .interruptedDescription());
    p.d(com.google.gdata.data.c_2.class, BatchStatusExtension
        .statusDescription());

  }

  /**
   * Declares the additional namespace and registers the batch and operation
   * extensions in the specified profile.
   * 
   * @param p
   *          The profile to which the batch extensions will be added
   */
  public static void registerDefaultExtensions(ExtensionProfile p) {
    // This runs before both registration calls; afterwards the operation description is declared
    // on c_2 and d_2.
    p.f(g_2.p);
    registerBatchExtensions(p);
    registerOperationExtensions(p);
  }

  /**
   * Declares the {@link BatchOperationExtension} on
   * {@code com.google.gdata.data.d_2} in the specified profile.
   * 
   * @param p
   *          the profile to which the extensions will be added
   */
  public static void registerOperationExtensions(ExtensionProfile p) {
    // Apart from the c_2 registration, this gives d_2 its own operation description instance.
    p.d(com.google.gdata.data.d_2.class, BatchOperationExtension
        .operationDescription());
  }
}
