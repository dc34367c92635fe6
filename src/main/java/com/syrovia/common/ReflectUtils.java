package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 使用反射机制获取对象字段及调用接口的公用方法
 */
public abstract class ReflectUtils {

    /**
     * The logger name matches the "DzClass." prefix used in the invokeMethod messages.
     */
    public static final DzLog LOG = DzLog.getLogger("DzClass");

    /**
     * 根据指定类及字段名称，获取对应的 Field（本类找不到时逐级查找父类），无返回null
     *
     * @param clz  指定类，为null时返回null
     * @param name 字段名
     * @return 返回对应的 Field，无返回null
     */
    public static Field findField(Class<?> clz, String name) {
        // Walks the superclass chain, so private fields of ancestors are found and made
        // accessible. A field in a subclass shadows a parent field with the same name. Any lookup
        // exception is treated as not found.
        if (clz != null) {
            try {
                Field f = clz.getDeclaredField(name);
                if (f != null) {
                    f.setAccessible(true);
                    return f;
                }
            } catch (Exception e) {
            }
            return findField(clz.getSuperclass(), name);
        }
        return null;
    }

    /**
     * 根据指定对象（也可能是Class）及字段名称，获取对应布尔字段的值
     *
     * @param clz          指定类，为null时使用对象的类
     * @param obj          指定对象，静态字段可为null
     * @param name         字段名
     * @param defaultValue 若未能获取到字段值，返回的缺省值
     * @return 若未能获取到字段值，返回缺省值；否则，返回字段值
     */
    public static boolean getBooleanField(Class<?> clz, Object obj, String name, boolean defaultValue) {
        // obj supplies the class only when clz is null. With clz set and obj null, only static
        // fields can be read; an instance field then fails and returns the default.
        if (obj != null && clz == null) clz = obj.getClass();
        if (clz != null) {
            Field f = findField(clz, name);
            if (f != null) {
                try {
                    // getBoolean throws for non-boolean fields, so those return defaultValue.
                    return f.getBoolean(obj);
                } catch (Throwable ex) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * 根据指定对象及字段名称，获取对应布尔字段的值
     *
     * @param obj  指定对象
     * @param name 字段名
     * @return 若未能获取到字段值，返回false；否则，返回字段值
     */
    public static boolean getBooleanFieldOf(Object obj, String name) {
        return getBooleanField(null, obj, name, false);
    }

    /**
     * 根据指定对象（也可能是Class）及字段名称，获取对应整型字段的值
     *
     * @param clz          指定类，为null时使用对象的类
     * @param obj          指定对象，静态字段可为null
     * @param name         字段名
     * @param defaultValue 若未能获取到字段值，返回的缺省值
     * @return 若未能获取到字段值，返回缺省值；否则，返回字段值
     */
    public static int getIntField(Class<?> clz, Object obj, String name, int defaultValue) {
        if (obj != null && clz == null) clz = obj.getClass();
        if (clz != null) {
            Field f = findField(clz, name);
            if (f != null) {
                try {
                    // getInt accepts byte, short, char and int fields by widening. Long, float or
                    // boolean fields return defaultValue.
                    return f.getInt(obj);
                } catch (Throwable ex) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * 根据指定对象（也可能是Class）及字段名称，获取对象字段的值
     *
     * @param clz          指定类，为null时使用对象的类
     * @param obj          指定对象，静态字段可为null
     * @param name         字段名
     * @param defaultValue 若未能获取到字段值，返回的缺省值
     * @return 若未能获取到字段值，返回缺省值；否则，返回字段值
     */
    public static Object getObjectField(Class<?> clz, Object obj, String name, Object defaultValue) {
        if (obj != null && clz == null) clz = obj.getClass();
        if (clz != null) {
            Field f = findField(clz, name);
            if (f != null) {
                try {
                    // Primitive field values come back boxed.
                    return f.get(obj);
                } catch (Throwable ex) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * 根据指定对象及字段名称，获取对象字段的值
     *
     * @param obj  指定对象
     * @param name 字段名
     * @return 若未能获取到字段值，返回null；否则，返回字段值
     */
    public static Object getFieldValue(Object obj, String name) {
        return getObjectField(null, obj, name, null);
    }

    /**
     * 根据指定类及方法名称，获取对应的 Method（本类找不到时逐级查找父类），无返回null
     *
     * @param clz		  指定类，为null时返回null
     * @param name        方法名
     * @param parameters  方法参数类型
     * @return  返回对应的 Method，无返回null
     */
    public static Method findMethod(Class<?> clz, String name, Class<?>... parameters) {
        if (clz != null) {
            try {
                // Parameter types must match the declared ones exactly. A subtype or a boxed type
                // in place of a primitive finds nothing.
                Method m = clz.getDeclaredMethod(name, parameters);
                if (m != null) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (Exception e) {
            }
            return findMethod(clz.getSuperclass(), name, parameters);
        }
        return null;
    }

    /**
     * 将字符串经 FileUtils.transform 转换后去掉第一个字符；为空时返回原字符串
     *
     * @param s 输入字符串
     * @return 去掉了第一个字符的名称
     */
    public static String stripFirstChar(String s) {
        // If FileUtils.transform yields an empty string, the original s is returned with its first
        // character kept.
        if (TextUtils.isEmpty(s)) return s;
        String str = FileUtils.getExtension(s);
        if (TextUtils.isEmpty(str)) return s;
        return str.substring(1);
    }

    /**
     * 调用Method，当无Method或调用失败时返回null
     *
     * @param method  指定Method
     * @param obj     调用对象，静态方法为null
     * @param args    方法参数
     * @return  返回该Method执行结果，无返回null
     */
    public static Object invokeMethod(Method method, Object obj, Object ... args) {
        // A null result is ambiguous: it can mean no method, a caught failure, a void method, or a
        // method that returned null. Other exceptions propagate, such as the NullPointerException
        // for an instance method with a null obj.
        if (method == null) return null;
        try {
            return method.invoke(obj, args);
        } catch (IllegalArgumentException e) {
            LOG.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), obj, e.toString());
        } catch (IllegalAccessException e) {
            LOG.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), obj, e.toString());
        } catch (InvocationTargetException e) {
            LOG.errorFormat("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), obj, e.toString());
        }
        return null;
    }

    /**
     * 判断 cur 是否是 parent 本身或其子类
     *
     * @param cur 当前类
     * @param parent 待判断的父类
     * @return 如果是继承的类，那么返回 true，否则返回 false
     */
    public static boolean isSubclassOf(Class<?> cur, Class<?> parent)
    {
        // Only the superclass chain is walked, so an interface parent never matches. A null parent
        // means Object, which every non-null class reaches. Interfaces and primitive classes reach
        // null first, so they give false.
        if (cur == null) return false;
        if (parent == null) parent = Object.class;
        while (cur != parent) {
            // Reaching null or Object before parent means cur does not descend from it.
            if (cur == null || cur == Object.class) return false;
            cur = cur.getSuperclass();
        }
        return true;
    }
}
