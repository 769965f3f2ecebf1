package android.databinding;

/**
 * The component the data-binding compiler makes for an app; the app's binding adapters are all
 * static, so it has no members.
 */
public interface DataBindingComponent {
}
