package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class inside a category as a sub-category, drawn as a header that starts open.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubCategory {
    /**
     * Header text; unlike Group it has no tags or expanded flag, and it starts open.
     */
    String name();
    String description() default "";
}
