/*
 * A marker annotation with no elements that is kept at runtime, documented and @Inherited, and
 * allowed on type uses and type parameters; its @Repeatable annotation names Tags.
 */
package app.meta;

import java.lang.annotation.Inherited;
import annotation.Repeatable;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Repeatable(Tags.class)
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface RepeatableTag {
}
