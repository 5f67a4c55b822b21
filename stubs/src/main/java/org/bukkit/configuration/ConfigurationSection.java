// Stand-in for the Bukkit server API: a tree of settings reached by dotted paths, falling back to
// the root's defaults for paths that are not set.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected final ConfigurationSection root;
    protected final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    protected ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The defaults of this tree; only a root has them. */
    protected ConfigurationSection getDefaultSection() {
        return null;
    }

    public Object get(String path) {
        return get(path, null);
    }

    /**
     * The root's defaults are tried before def here, so getString(path, def) and getInt(path, def)
     * give a default set with addDefault over the def passed; in Bukkit an explicit def wins, and
     * only the one-argument getters fall back to the defaults.
     */
    public Object get(String path, Object def) {
        Object value = getLocal(path);
        if (value != null) {
            return value;
        }
        ConfigurationSection defaults = root.getDefaultSection();
        if (defaults != null) {
            value = defaults.getLocal(fullPath(path));
        }
        return value != null ? value : def;
    }

    protected Object getLocal(String path) {
        ConfigurationSection section = this;
        // The separator is always a dot here; Bukkit reads it from the root's options.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.map.get(keys[i]);
            if (!(child instanceof ConfigurationSection)) {
                return null;
            }
            section = (ConfigurationSection) child;
        }
        return section.map.get(keys[keys.length - 1]);
    }

    private String fullPath(String path) {
        return this.path.isEmpty() ? path : this.path + "." + path;
    }

    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.map.get(keys[i]);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = new ConfigurationSection(root, section.fullPath(keys[i]));
                section.map.put(keys[i], child);
            }
            section = (ConfigurationSection) child;
        }
        if (value == null) {
            section.map.remove(keys[keys.length - 1]);
        } else {
            section.map.put(keys[keys.length - 1], value instanceof Map ? section.toSection(keys[keys.length - 1], (Map<?, ?>) value) : value);
        }
    }

    protected ConfigurationSection toSection(String key, Map<?, ?> values) {
        ConfigurationSection section = new ConfigurationSection(root, fullPath(key));
        for (Map.Entry<?, ?> e : values.entrySet()) {
            section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return getConfigurationSection(path);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return getLocal(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    /**
     * Only keys set in this tree are listed; Bukkit also adds the defaults' keys when copyDefaults
     * is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (String key : ((ConfigurationSection) e.getValue()).getKeys(true)) {
                    keys.add(e.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public String getString(String path, String def) {
        String value = getString(path);
        return value == null ? def : value;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        List<?> values = getList(path);
        if (values != null) {
            for (Object value : values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    /** The values as plain maps and lists, as a YAML file holds them. */
    public Map<String, Object> getValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();
            values.put(e.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).getValues() : value);
        }
        return values;
    }
}
