// Stand-in for Forge's ForgeConfigSpec: values kept in a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private CommentedFileConfig config;

    /** Host side: reads the file, resets each missing or invalid value to its default and saves what it corrected. */
    public void load(Path file) {
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        loaded.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            if (!value.valid.test(loaded.get(value.path))) {
                loaded.set(value.path, value.defaultValue.get());
                corrected = true;
            }
        }
        comments.forEach(loaded::setComment);
        if (corrected) loaded.save();
        config = loaded;
    }

    public static class Builder {

        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            spec.comments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /**
         * The name is used as a single key here, for this define and the generic one below,
         * whereas Forge splits a dotted name into nested keys.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), List.of(name), () -> defaultValue, o -> o instanceof Boolean);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(), List.of(name), () -> defaultValue, defaultValue.getClass()::isInstance);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), path, defaultSupplier,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        public ForgeConfigSpec build() {
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value, List<String> path, Supplier<?> defaultValue, Predicate<Object> valid) {
            value.spec = spec;
            value.path = new ArrayList<>(section);
            value.path.addAll(path);
            value.defaultValue = defaultValue;
            value.valid = valid;
            spec.comments.put(value.path, comment);
            comment = null;
            spec.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {

        ForgeConfigSpec spec;
        List<String> path;
        Supplier<?> defaultValue;
        Predicate<Object> valid;

        // As in Forge, a value cannot be read before its file is loaded.
        public T get() {
            if (spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return spec.config.get(path);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

        public void save() {
            spec.config.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }
}
