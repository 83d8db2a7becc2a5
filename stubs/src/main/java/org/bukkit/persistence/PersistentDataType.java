// Stand-in for the Bukkit server API: the value types that persistent data holds.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Long> LONG = new PersistentDataType<>(Long.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    /** The value as this type, or null when it is of another. */
    T cast(Object value) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
