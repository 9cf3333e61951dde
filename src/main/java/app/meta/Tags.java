/*
 * A marker annotation with no elements that is kept at runtime, documented, and allowed on type
 * uses and type parameters; the other two tags name it in their @Container and @Repeatable
 * annotations.
 */
package app.meta;

import annotation.Repeatable;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable({})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface Tags {
}
