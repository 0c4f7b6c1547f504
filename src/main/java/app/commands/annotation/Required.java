/*
 * Marks a field as a described command argument; isRequired defaults to false, so a bare @Required
 * marks the argument optional.
 */
package app.commands.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
    boolean isRequired() default false;
}
