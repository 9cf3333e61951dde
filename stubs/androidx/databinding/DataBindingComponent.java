// Stand-in for androidx.databinding.DataBindingComponent (data binding runtime, not served): the
// optional component handed to binding classes; the app declares no binding adapters on it.
package androidx.databinding;

public interface DataBindingComponent {
}
