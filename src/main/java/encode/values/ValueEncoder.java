/*
 * Collects encoded field values in a map keyed by each field's name. Every typed add method works
 * out whether its value is the type's default and hands it to put, which stores it only when it is
 * not a default or when alwaysEncode is set.
 */
package encode.values;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.firebase.encoders.FieldDescriptor;

/**
 * Records each field's value under the field's name. A default value (empty, false or zero) is
 * left out unless alwaysEncode is set.
 */
class ValueEncoder {

    /**
     * LinkedHashMap keeps the order fields were added; a second value under the same name replaces
     * the first but keeps its original position.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    private void put(FieldDescriptor field, Object value, boolean isDefault, boolean alwaysEncode) {
        if (!isDefault || alwaysEncode) {
            values.put(field.getName(), value);
        }
    }

    void add(FieldDescriptor field, String value, boolean alwaysEncode) {
        put(field, value, value == null || value.isEmpty(), alwaysEncode);
    }

    void add(FieldDescriptor field, boolean value, boolean alwaysEncode) {
        put(field, value, !value, alwaysEncode);
    }

    void add(FieldDescriptor field, int value, boolean alwaysEncode) {
        put(field, value, value == 0, alwaysEncode);
    }

    void add(FieldDescriptor field, long value, boolean alwaysEncode) {
        put(field, value, value == 0L, alwaysEncode);
    }

    void add(FieldDescriptor field, float value, boolean alwaysEncode) {
        put(field, value, value == 0f, alwaysEncode);
    }

    void add(FieldDescriptor field, double value, boolean alwaysEncode) {
        put(field, value, value == 0d, alwaysEncode);
    }

    void add(FieldDescriptor field, byte[] value, boolean alwaysEncode) {
        put(field, value, value == null || value.length == 0, alwaysEncode);
    }
}
