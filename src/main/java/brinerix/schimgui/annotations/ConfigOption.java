package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a field an option in the config screen; the name, description and tags are what search matches.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigOption {
    String name();
    String description() default "";
    /**
     * With description and tags left at their defaults, search can only match the option by its
     * name.
     */
    String[] searchTags() default {};
}
