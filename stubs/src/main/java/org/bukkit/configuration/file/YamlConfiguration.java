// Stand-in for the Bukkit server API: settings in a YAML file, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options);
    }

    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        if (options().header() != null) {
            for (String line : options().header().split("\n")) {
                out.append("# ").append(line).append('\n');
            }
            out.append('\n');
        }
        Map<String, Object> values = getSavedValues();
        if (!values.isEmpty()) {
            out.append(yaml().dump(values));
        }
        return out.toString();
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object values = yaml().load(contents);
        if (values instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
