package brinerix.schimgui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Draws a String field as a text box.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TextInput {
    /** Buffer size; 0 or less means 256. */
    int maxLength() default 0;
    String placeholder() default "";
    /**
     * INTEGER and FLOAT fields still hold a String, so code reading them must parse it and handle
     * failures.
     */
    InputType type() default InputType.TEXT;

    /** What may be typed; INTEGER and FLOAT only limit the characters, the field stays a String. */
    enum InputType { TEXT, INTEGER, FLOAT }
}
