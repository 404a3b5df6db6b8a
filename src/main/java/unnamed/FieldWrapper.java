package unnamed;

import java.lang.reflect.Field;

public final class FieldWrapper {
    public final Field field;

    /**
     * The field is checked before it is stored.
     */
    public FieldWrapper(final Field field) {
        FieldUtils.checkAccessible(field);
        this.field = field;
    }
}
