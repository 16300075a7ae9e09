// Stand-in for Minecraft's server resource manager (MultiPackResourceManager): the data/ folders of the class
// path (the mod's own resources) and then each datapack folder in <run dir>/world/datapacks/, in name order, so a
// later pack's file stacks over an earlier one's.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class PackResourceManager implements ResourceManager {
    private final Map<String, Path> packs = new LinkedHashMap<>();

    public PackResourceManager(Path datapacks) {
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
            for (URL url : Collections.list(roots)) {
                if ("file".equals(url.getProtocol())) {
                    packs.put("mod_resources/" + packs.size(), Path.of(url.toURI()).getParent());
                }
            }
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> list = Files.list(datapacks)) {
                    list.filter(Files::isDirectory).sorted()
                            .forEach(pack -> packs.put("file/" + pack.getFileName(), pack));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        for (Map.Entry<String, Path> pack : packs.entrySet()) {
            Path data = pack.getValue().resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(folder)) {
                        // Every regular file becomes a resource here, .mcmeta files included,
                        // whereas Minecraft's manager sets those aside as metadata of the file
                        // they describe.
                        for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                                    namespace.getFileName().toString(), relative);
                            if (filter.test(id)) {
                                stacks.computeIfAbsent(id, key -> new ArrayList<>())
                                        .add(new Resource(pack.getKey(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return stacks;
    }
}
