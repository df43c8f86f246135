/*
 * Sets a field by name via reflection, searching the class first and then each superclass.
 */
package hook;

import java.lang.reflect.Field;

/**
 * 按名称给对象的字段赋值，字段可在对象的任一父类中声明
 */
public class ReflectFieldSetter {

    private ReflectFieldSetter() {
    }

    /**
     * @return 找到字段并赋值成功时为 true
     */
    public static boolean setField(Object target, String fieldName, Object value) {
        if (target == null || fieldName == null) {
            return false;
        }
        // The nearest declaring class wins, so a subclass field hides a same-named field in a
        // superclass.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // 在父类中找
            } catch (Exception e) {
                // Access or type errors, such as null into a primitive field, stop the search and
                // return false.
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
