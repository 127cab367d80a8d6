// Stand-in for NeoForge's net.neoforged.neoforge.common.util.Lazy: only the members this mod uses.
package net.neoforged.neoforge.common.util;

import java.util.function.Supplier;

/**
 * A supplier that runs its factory on the first {@link #get()} and then keeps the result.
 */
public interface Lazy<T> extends Supplier<T> {
    static <T> Lazy<T> of(Supplier<T> supplier) {
        return new Lazy<>() {
            private Supplier<T> factory = supplier;
            private T instance;

            @Override
            public synchronized T get() {
                if (this.factory != null) {
                    this.instance = this.factory.get();
                    this.factory = null;
                }
                return this.instance;
            }
        };
    }
}
