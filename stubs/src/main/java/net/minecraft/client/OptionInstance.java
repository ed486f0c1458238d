// Stand-in for Minecraft's OptionInstance: set() ignores a value outside the valid range, as
// vanilla does.
package net.minecraft.client;

import java.util.function.Predicate;

public final class OptionInstance<T> {
    private final Predicate<T> validValues;
    private T value;

    public OptionInstance(T initialValue, Predicate<T> validValues) {
        this.value = initialValue;
        this.validValues = validValues;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (validValues.test(value)) {
            this.value = value;
        } else {
            System.err.println("Illegal option value " + value);
        }
    }
}
