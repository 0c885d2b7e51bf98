/*
 * An immutable value holding a Type and a message. equals and hashCode both use these two fields,
 * so two equal results collapse into one in a set, and a null message equals another null message.
 */
package com.sytalin.datapush.ui.internal.wizard;

import java.util.Objects;

/**
 * The result of a check: an error or a warning with its message.
 */
public class Validation {
    public enum Type {
        Error, Warning
    }

    private final Type type;
    private final String message;

    public Validation(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing the types with == is enough because enum constants are single instances.
        // Objects.equals lets either message be null.
        return o instanceof Validation && ((Validation) o).type == type
                && Objects.equals(((Validation) o).message, message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, message);
    }
}
