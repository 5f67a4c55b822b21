// Stand-in for the Bukkit server API: settings kept in a file, with defaults and a header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final ConfigurationSection defaults = new ConfigurationSection() {
    };
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public class FileConfigurationOptions {
        private String header;
        private boolean copyDefaults;

        public FileConfigurationOptions header(String header) {
            this.header = header;
            return this;
        }

        public String header() {
            return header;
        }

        public FileConfigurationOptions copyDefaults(boolean copyDefaults) {
            this.copyDefaults = copyDefaults;
            return this;
        }

        public boolean copyDefaults() {
            return copyDefaults;
        }
    }

    public FileConfigurationOptions options() {
        return options;
    }

    @Override
    protected ConfigurationSection getDefaultSection() {
        return defaults;
    }

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    /** What the file holds: the values, and with copyDefaults the defaults that are not set. */
    protected Map<String, Object> getSavedValues() {
        Map<String, Object> values = getValues();
        if (options.copyDefaults()) {
            merge(values, defaults.getValues());
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> values, Map<String, Object> defaults) {
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            Object value = values.get(e.getKey());
            if (value == null) {
                values.put(e.getKey(), e.getValue());
            } else if (value instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) value, (Map<String, Object>) e.getValue());
            }
        }
    }

    public abstract String saveToString();

    /**
     * A YAML syntax error comes out here as an unchecked SnakeYAML exception; Bukkit's
     * loadFromString declares InvalidConfigurationException and wraps the error in it.
     */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    public void load(File file) throws IOException {
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
