package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Shows the option only while another field has the given value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface VisibleIf {
    /** Name of the public field, on the same object or the root config, that decides visibility. */
    String field();
    /** Expected value as text; empty means the field must be true (or non-null). */
    String value() default "";
    /**
     * When true, the option shows only while the field does not have the expected value.
     */
    boolean negate() default false;
}
