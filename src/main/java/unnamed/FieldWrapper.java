/*
 * Holds a reflected Field that is first made accessible through Gson's ReflectionHelper.
 */
package unnamed;

import java.lang.reflect.Field;

import com.google.gson.internal.reflect.ReflectionHelper;

public final class FieldWrapper {
    public final Field field;

    public FieldWrapper(final Field field) {
        ReflectionHelper.makeAccessible(field);
        this.field = field;
    }
}
