// Stand-in for the data binding runtime (androidx.databinding), which no registry serves:
// only the members that the project's bindings call.
package androidx.databinding;

public interface DataBindingComponent {
}
