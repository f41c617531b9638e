package androidx.databinding;

/**
 * What the data binding compiler generates for the app: the holder of instance binding adapters.
 * The project's bindings use only static adapters, so it declares none.
 */
public interface DataBindingComponent {
}
