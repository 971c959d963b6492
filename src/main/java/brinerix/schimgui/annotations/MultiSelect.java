package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Draws a List&lt;String&gt; field as a combo of checkboxes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MultiSelect {
    String[] options() default {};
    /**
     * When true, the user may add entries beyond options; they are kept in customEntriesField's
     * list.
     */
    boolean allowCustom() default false;
    /** Name of the public List&lt;String&gt; field beside this one that holds user-added entries. */
    String customEntriesField() default "";
}
