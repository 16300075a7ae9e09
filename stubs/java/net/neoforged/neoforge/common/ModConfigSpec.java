// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: typed config entries with defaults and
// ranges, loaded from and saved to a TOML file through night-config. A missing, mistyped or out-of-range entry
// takes its default; get() before the file is loaded throws, as in NeoForge.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Reads the file (creating it when missing), corrects bad entries to their defaults and writes it back. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance()).sync()
                .preserveInsertionOrder().build();
        if (Files.exists(file)) {
            loaded.load();
        }
        for (ConfigValue<?> value : values) {
            // An entry that is a number but lies outside its range is reset to the default here
            // and reads as the default in get(). NeoForge instead clamps it to the nearer bound.
            if (value.convert(loaded.get(value.path)) == null) {
                loaded.set(value.path, value.defaultValue);
            }
            if (value.comment != null) {
                loaded.setComment(value.path, value.comment);
            }
        }
        config = loaded;
        save();
    }

    public void save() {
        config.save();
    }

    /**
     * Unlike NeoForge's Builder, this one has no push or pop. Each path is written whole, with
     * dots between sections, and getPath splits it back apart.
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path, defaultValue, raw -> type.isInstance(raw) ? raw : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, Object> converter;
        private String comment;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, Function<Object, Object> converter) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.converter = converter;
        }

        @SuppressWarnings("unchecked")
        private T convert(Object raw) {
            return raw == null ? null : (T) converter.apply(raw);
        }

        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            T value = convert(spec.config.get(path));
            return value == null ? defaultValue : value;
        }

        public void set(T value) {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + path);
            }
            spec.config.set(path, value);
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean ? raw : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, inRange(n -> n.longValue() == n.doubleValue() ? n.intValue() : null,
                    min, max));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, inRange(Number::doubleValue, min, max));
        }
    }

    private static <N extends Number & Comparable<N>> Function<Object, Object> inRange(
            Function<Number, N> read, N min, N max) {
        Predicate<N> valid = n -> n != null && n.compareTo(min) >= 0 && n.compareTo(max) <= 0;
        return raw -> {
            N n = raw instanceof Number number ? read.apply(number) : null;
            return valid.test(n) ? n : null;
        };
    }
}
