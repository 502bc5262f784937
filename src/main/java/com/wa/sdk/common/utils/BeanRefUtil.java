/*
 * Moves data between beans and maps by reflection. getFields gathers a class's declared fields by
 * name. getFieldValueMap reads every instance field into a map. setFieldValues writes map entries
 * back into matching fields after passing each value through convert. A failure on one field is
 * logged and skipped, and the rest are still processed.
 */
package com.wa.sdk.common.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reflection helpers over a bean's declared fields (its own and its superclasses').
 */
public final class BeanRefUtil {

    private static final String TAG = "BeanRefUtil";

    private BeanRefUtil() {
    }

    /**
     * @return every declared field of the class and its superclasses, statics included, by name
     * (a subclass field hides a superclass one of the same name)
     */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        // Stops before Object, so its fields never appear.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // The subclass is walked first, so its field wins a name clash; synthetic fields
                // are left out.
                if (!field.isSynthetic() && !fields.containsKey(field.getName())) {
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    /**
     * @return the bean's instance field values by field name (null values kept)
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        // A HashMap, so unlike getFields the field order is not kept.
        Map<String, Object> values = new HashMap<>();
        if (bean == null) {
            return values;
        }
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // Needed to read private fields.
                field.setAccessible(true);
                values.put(field.getName(), field.get(bean));
            } catch (Exception e) {
                LogUtil.e(TAG, "Read field " + field.getName() + " error: " + e);
            }
        }
        return values;
    }

    /**
     * Sets the bean's instance fields from the map. Numbers are converted to the field's type,
     * null (or JSONObject.NULL) leaves primitives alone and clears references, and a value of
     * another type clears a reference field (a String field takes its text).
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        if (bean == null || values == null) {
            return;
        }
        Map<String, Field> fields = getFields(bean.getClass());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Field field = fields.get(entry.getKey());
            // Unknown keys, static fields and final fields are skipped.
            if (field == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = convert(entry.getValue(), field.getType());
                // A null value is not written to a primitive field because Field.set would throw;
                // that field keeps its value.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(bean, value);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Set field " + field.getName() + " error: " + e);
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // JSONObject.NULL counts as null, so a JSON null clears a reference field.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Numbers are narrowed or widened to the field type; e.g. 3.9 into an int gives 3, and 300
        // into a byte gives 44. A number for a boolean field falls through to null.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == short.class || type == Short.class) {
                return n.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return n.byteValue();
            }
        }
        // Text is parsed for numeric and boolean fields: "42" into an int gives 42. "abc" gives
        // null, so a primitive is left alone and a reference is cleared. Boolean.parseBoolean
        // never fails; anything but "true" in any case gives false.
        if (value instanceof String && type != String.class && !type.isInstance(value)) {
            String s = (String) value;
            try {
                if (type == int.class || type == Integer.class) {
                    return Integer.parseInt(s);
                } else if (type == long.class || type == Long.class) {
                    return Long.parseLong(s);
                } else if (type == boolean.class || type == Boolean.class) {
                    return Boolean.parseBoolean(s);
                } else if (type == float.class || type == Float.class) {
                    return Float.parseFloat(s);
                } else if (type == double.class || type == Double.class) {
                    return Double.parseDouble(s);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Needed because boolean.class.isInstance(Boolean.TRUE) is false, so the check below would
        // miss it.
        if (type == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (type.isInstance(value)) {
            return value;
        }
        // Any other value becomes its text, e.g. Boolean true becomes "true".
        if (type == String.class) {
            return String.valueOf(value);
        }
        // Anything else, such as a char field, yields null.
        return null;
    }
}
