/*
 * Wires views and listeners into an object by reflection, looking up ids under a root view.
 * injectViews fills each field marked with BindView with the matching view. injectClicks handles
 * each method marked with OnClick or OnLongClick by setting the target object itself as the
 * listener on every listed view. Only members declared on the target's own class are scanned, not
 * inherited ones.
 */
package cn.evnonex.keyu.inject;

import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

//ViewInject工具类

public class ViewInjector {

    //根据id返回View
    public static View findView(View root, int id) {
        // Returns null when no view under root has the id.
        return root.findViewById(id);
    }

    //注入View到field
    public static void injectViews(Object target, View root) {
        //获取要注入View的字段数组
        Field[] fields = target.getClass().getDeclaredFields();

        // setAccessible runs on every declared field, marked or not, so private fields can be set.
        for (Field field : fields) {
            //迭代判断该字段是否使用@BindView Annotation
            field.setAccessible(true);
            Annotation[] annotations = field.getAnnotations();
            if (annotations != null)
                for (Annotation a : annotations)
                    if (a instanceof BindView) {
                        int id = ((BindView) a).id();

                        if (id != -1) {
                            try {//通过反射给该字段赋值
                                // A missing view is stored as null rather than causing a failure.
                                field.set(target, findView(root, id));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the first BindView on a field is used.
                        break;
                    }
        }
    }

    //注入监听器
    public static void injectClicks(Object target, View root) {
        //获取要注入监听器的方法
        Method[] methods = target.getClass().getDeclaredMethods();
        for (Method method : methods) {
            Annotation[] annotations = method.getAnnotations();
            if (annotations == null)
                continue;
            for (Annotation annotation : annotations) {
                if (annotation instanceof OnClick) {
                    int[] ids = ((OnClick) annotation).ids();
                    if (ids == null || ids.length <= 0)
                        continue;
                    // The annotated method itself is never called here. The target must implement
                    // View.OnClickListener, or this cast throws ClassCastException, and its
                    // onClick handles every listed id.
                    View.OnClickListener clickListener = (View.OnClickListener) target;
                    try {
                        //给控件添加监听器
                        for (int id : ids) {
                            View v = findView(root, id);
                            // Every id must resolve to a view under root. A missing one throws
                            // NullPointerException, which the catch below does not handle, so
                            // injection stops and the exception reaches the caller.
                            if (v != null)
                                v.setOnClickListener(clickListener);
                            else
                                throw new NullPointerException();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (annotation instanceof OnLongClick) {
                    int[] ids = ((OnLongClick) annotation).ids();
                    if (ids == null || ids.length <= 0)
                        continue;
                    // The same rule holds for long clicks: the target must implement
                    // View.OnLongClickListener, and every listed id must resolve to a view.
                    View.OnLongClickListener clickListener = (View.OnLongClickListener) target;
                    try {
                        for (int id : ids) {
                            View v = findView(root, id);
                            if (v != null)
                                v.setOnLongClickListener(clickListener);
                            else
                                throw new NullPointerException();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
