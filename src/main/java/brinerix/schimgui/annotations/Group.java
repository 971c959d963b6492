package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class inside a category as a collapsible group of options.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Group {
    /**
     * Text on the collapsible header; unless expanded is set, the group starts closed.
     */
    String name();
    String description() default "";
    String[] searchTags() default {};
    /** Whether the group header starts open. */
    boolean expanded() default false;
}
