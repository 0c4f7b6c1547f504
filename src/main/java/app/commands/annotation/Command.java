/*
 * Runtime-visible class annotation giving a command's name (value) and its category, which
 * defaults to "Other".
 */
package app.commands.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Command {
    String category() default "Other";
    String value();
}
