/*
 * Marks a method whose ids list the views that get the target object itself as long-click listener
 * in ViewInjector.injectClicks; runtime retention lets reflection read it.
 */
package cn.evnonex.keyu.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnLongClick {
    /**
     * A null or empty array makes injectClicks skip the annotation.
     */
    int[] ids();
}
