package androidx.databinding;

/**
 * The binding component of this app (the data binding build generates one per app): its layouts
 * use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
