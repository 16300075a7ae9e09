// Host helper for net.minecraft.network.chat: the en_us language table, read lazily from every
// assets/<namespace>/lang/en_us.json on the class path (first copy of a key wins), and %s / %1$s formatting.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Translations {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    /**
     * Unlike Minecraft's pattern, this one does not match a lone % at the end, so such a string is
     * still filled in rather than shown unformatted.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> table;

    private Translations() {
    }

    static String get(String key) {
        return table().getOrDefault(key, key);
    }

    /** Fills %s (next argument), %N$s (argument N) and %%; any other or out-of-range specifier leaves the pattern as is. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String conversion = m.group(2);
            if (conversion.equals("%") && m.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!conversion.equals("s")) {
                return pattern;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return pattern;
            }
            out.append(args[index]);
        }
        out.append(pattern, last, pattern.length());
        return out.toString();
    }

    private static synchronized Map<String, String> table() {
        // Loaded once for the life of the JVM and never reloaded, where Minecraft rebuilds its
        // language table when resources reload.
        if (table == null) {
            table = Collections.unmodifiableMap(load());
        }
        return table;
    }

    private static Map<String, String> load() {
        ClassLoader loader = Translations.class.getClassLoader();
        Set<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    listDirectory(new File(root.toURI()), namespaces);
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    listJar(jar.getJarFile(), namespaces);
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                File file = new File(entry);
                if (file.isDirectory()) {
                    listDirectory(new File(file, "assets"), namespaces);
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        listJar(jar, namespaces);
                    }
                }
            }
            Map<String, String> result = new HashMap<>();
            for (String namespace : namespaces) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                            if (e.getValue().isJsonPrimitive()) {
                                // Keeping the first file's value differs from Minecraft, where a
                                // later resource pack overrides a key.
                                result.putIfAbsent(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the en_us language files", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Could not read the en_us language files", e);
        }
    }

    private static void listDirectory(File assets, Set<String> namespaces) {
        File[] children = assets.listFiles();
        if (children != null) {
            for (File child : children) {
                if (new File(child, "lang/en_us.json").isFile()) {
                    namespaces.add(child.getName());
                }
            }
        }
    }

    private static void listJar(JarFile jar, Set<String> namespaces) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            Matcher m = LANG_ENTRY.matcher(entries.nextElement().getName());
            if (m.matches()) {
                namespaces.add(m.group(1));
            }
        }
    }
}
