// Stand-in for the Bukkit server API: settings in a YAML file, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        Representer representer = new Representer(options) {
            {
                representers.put(ItemStack.class, data -> representMapping(Tag.MAP, ((ItemStack) data).serialize(), DumperOptions.FlowStyle.BLOCK));
            }
        };
        return new Yaml(new SafeConstructor(new LoaderOptions()), representer, options);
    }

    /** Maps that a stack was written as ("==" names the class) become item stacks again. */
    @SuppressWarnings("unchecked")
    private static Object deserialize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), deserialize(e.getValue()));
            }
            return "org.bukkit.inventory.ItemStack".equals(map.get("==")) ? ItemStack.deserialize(map) : map;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(deserialize(item));
            }
            return list;
        }
        return value;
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
        // Leading # lines are not read back into the header here, unlike Bukkit, which takes them
        // into options().header().
        map.clear();
        Object values = deserialize(yaml().load(contents));
        if (values instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Only an IOException is caught, and it is printed to standard error; a YAML syntax error
        // escapes here, where Bukkit also catches InvalidConfigurationException and logs it.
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
