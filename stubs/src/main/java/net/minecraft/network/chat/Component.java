// Stand-in for Minecraft's Component (stubs/ host): literal or translatable text. Translations come
// from every assets/<namespace>/lang/en_us.json on the class path; an unknown key shows the key.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.neoforged.fml.ModList;

public final class Component {
    private static Map<String, String> lang;
    /**
     * Only %s and %n$s are filled in here, and a %% stays as written, whereas Minecraft turns %%
     * into one percent sign. Only en_us.json is read, once, on first use, while Minecraft loads
     * the selected language and reloads it with resource packs.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public static Component literal(String text) { return new Component(text, null, null); }
    public static Component empty() { return literal(""); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public String getString() {
        if (key == null) return text;
        String pattern = language().getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object a = i < args.length ? args[i] : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(a instanceof Component c ? c.getString() : String.valueOf(a)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override public String toString() { return getString(); }

    private static synchronized Map<String, String> language() {
        if (lang != null) return lang;
        Map<String, String> all = new HashMap<>();
        Set<String> namespaces = new LinkedHashSet<>(ModList.get().ids());
        namespaces.add("minecraft");
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (String ns : namespaces) {
            try {
                for (URL url : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                        if (m != null) all.putAll(m);
                    }
                }
            } catch (Exception ignored) {}
        }
        return lang = all;
    }
}
