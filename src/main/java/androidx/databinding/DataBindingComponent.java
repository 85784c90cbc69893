package androidx.databinding;

/**
 * The project has no binding adapters that need an instance, so the component names none.
 */
public interface DataBindingComponent {
}
