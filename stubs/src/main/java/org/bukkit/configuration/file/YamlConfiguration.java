// Stand-in for the Paper API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    // A missing or empty file reads as an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        if (file.exists()) {
            try (Reader r = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> read = new Yaml().load(r);
                if (read != null) yaml.map.putAll(read);
            } catch (IOException e) {
                // Paper logs a read failure and returns an empty configuration instead of
                // throwing.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return yaml;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Paper creates missing parent folders first.
        try (Writer w = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(map, w);
        }
    }
}
