package androidx.databinding;

/**
 * The app's binding component: the app declares no instance binding adapters, so it has no
 * members.
 */
public interface DataBindingComponent {
}
