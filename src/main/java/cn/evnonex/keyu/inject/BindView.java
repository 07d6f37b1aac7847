/*
 * Marks a field to receive the view with the given id when ViewInjector.injectViews runs; runtime
 * retention lets reflection read it.
 */
package cn.evnonex.keyu.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    /**
     * -1 means unset, and injectViews skips fields whose id is left at that value.
     */
    int id() default -1;
}
