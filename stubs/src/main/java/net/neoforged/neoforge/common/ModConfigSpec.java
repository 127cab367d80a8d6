// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: only the members this mod uses.
// The values live in the night-config CommentedConfig that ConfigTracker read from the TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.EnumGetMethod;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ValueSpec> values;
    @Nullable
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ValueSpec> values) {
        this.values = values;
    }

    /**
     * Keys that the spec does not define are kept in the file, and this check ignores them.
     * NeoForge's ModConfigSpec works otherwise: it counts such extra entries as incorrect, and its
     * correct() removes them from the file.
     */
    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        for (ValueSpec value : this.values) {
            if (!value.validator().test(config.get(value.path()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void correct(CommentedConfig config) {
        for (ValueSpec value : this.values) {
            if (!value.validator().test(config.get(value.path()))) {
                config.set(value.path(), value.defaultSupplier().get());
            }
            if (value.comment() != null) {
                config.setComment(value.path(), value.comment());
            }
        }
    }

    @Override
    public void acceptConfig(@Nullable ILoadedConfig config) {
        this.loadedConfig = config;
    }

    /** Writes the current values to the config file. */
    public void save() {
        Preconditions.checkNotNull(this.loadedConfig, "no loaded config to save");
        this.loadedConfig.save();
    }

    private record ValueSpec(List<String> path, @Nullable String comment, Supplier<?> defaultSupplier,
                             Predicate<Object> validator) {
    }

    public static class Builder {
        private final List<ValueSpec> values = new ArrayList<>();
        private final List<ConfigValue<?>> configValues = new ArrayList<>();
        @Nullable
        private String comment;

        /** Comment written above the next defined value. */
        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return this.add(new BooleanValue(split(path), () -> defaultValue), Boolean.class::isInstance);
        }

        /** Values are stored by name; reading accepts any letter case. */
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> enumClass = defaultValue.getDeclaringClass();
            return this.add(new EnumValue<>(split(path), () -> defaultValue, enumClass),
                    value -> value != null && EnumGetMethod.NAME_IGNORECASE.validate(value, enumClass));
        }

        /**
         * A list value is valid when it is a non-empty list whose every element passes the
         * validator. {@code newElementSupplier} gives the entry the host's config screen adds.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                                                            Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return this.add(new ConfigValue<>(split(path), defaultSupplier),
                    value -> value instanceof List<?> list && !list.isEmpty() && list.stream().allMatch(elementValidator));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(this.values));
            for (ConfigValue<?> value : this.configValues) {
                value.spec = spec;
            }
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value, Predicate<Object> validator) {
            this.values.add(new ValueSpec(value.path, this.comment, value.defaultSupplier, validator));
            this.configValues.add(value);
            this.comment = null;
            return value;
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final Supplier<T> defaultSupplier;
        @Nullable
        ModConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        /** The value in the loaded config; the default when the config has none. */
        @Override
        public T get() {
            // This stub reads the loaded config on every call. NeoForge's ConfigValue instead
            // caches the value after the first read and clears that cache when the config is
            // loaded again.
            return this.getRaw(this.loadedConfig());
        }

        T getRaw(CommentedConfig config) {
            return config.getOrElse(this.path, this.defaultSupplier);
        }

        /** Changes the value in memory; {@link #save()} writes it to the file. */
        public void set(T value) {
            this.loadedConfig().set(this.path, value);
        }

        public void save() {
            Preconditions.checkNotNull(this.spec, "saved before the spec was built");
            this.spec.save();
        }

        private CommentedConfig loadedConfig() {
            Preconditions.checkState(this.spec != null && this.spec.loadedConfig != null, "config not loaded yet");
            return this.spec.loadedConfig.config();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(List<String> path, Supplier<T> defaultSupplier, Class<T> enumClass) {
            super(path, defaultSupplier);
            this.enumClass = enumClass;
        }

        @Override
        T getRaw(CommentedConfig config) {
            return config.getEnumOrElse(this.path, this.enumClass, EnumGetMethod.NAME_IGNORECASE, this.defaultSupplier);
        }
    }
}
