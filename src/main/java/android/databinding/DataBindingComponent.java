package android.databinding;

/**
 * The component type that the data-binding compiler writes into every app. This app binds no
 * custom adapters, so it declares no members.
 */
public interface DataBindingComponent {
}
