package brinerix.bax.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a feature class that {@link ModuleManager} creates once and registers with the event
 * bus; the value names the module in handler error logs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BaxModule {
    /**
     * Defaults to empty, so naming a module is optional.
     */
    String value() default "";
}
