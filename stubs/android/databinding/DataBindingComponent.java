// Stands in for the data-binding runtime's binding component interface, which no registry serves;
// the app's bindings take one in their constructors and may be given null.
package android.databinding;

public interface DataBindingComponent {
}
