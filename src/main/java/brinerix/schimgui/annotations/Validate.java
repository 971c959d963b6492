package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Shows message under the option while its value fails the regex or the method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Validate {
    /**
     * Text shown under the option whenever the regex or the method rejects the current value.
     */
    String message() default "Invalid value";
    /** Pattern the whole value must match; empty means none. */
    String regex() default "";
    /** Name of a method taking the value and returning false when it is invalid; empty means none. */
    String method() default "";
}
