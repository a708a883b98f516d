package androidx.databinding;

/**
 * What the data-binding compiler generates for an app without binding adapters: an empty
 * component. The runtime AAR leaves it to the app.
 */
public interface DataBindingComponent {
}
