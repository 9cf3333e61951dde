/*
 * A marker annotation with no elements that is kept at runtime, documented, and allowed on type
 * uses and type parameters; its @Container annotation names Tags.
 */
package app.meta;

import annotation.Container;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Container(Tags.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface ContainerTag {

}
