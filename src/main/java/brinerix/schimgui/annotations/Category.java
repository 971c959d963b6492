package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a config class as a sidebar category; read from the type of a field of the root config.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Category {
    /**
     * Sidebar label of this category; description and tags default to empty.
     */
    String name();
    String description() default "";
    String[] searchTags() default {};
}
