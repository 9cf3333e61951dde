// Stand-in for androidx.databinding.BindingAdapter (data binding runtime, not served): names the
// layout attributes a static setter binds; the binding classes call those setters directly.
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface BindingAdapter {
    String[] value();

    boolean requireAll() default true;
}
