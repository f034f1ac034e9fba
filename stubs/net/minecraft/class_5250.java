// Stand-in for Minecraft's MutableText (class_5250); toString() is its plain string.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_5250 implements class_2561 {

    /** Translations from the loaded lang files, filled by the host. */
    public static final Map<String, String> LANG = new HashMap<>();

    private final String content;
    private final boolean translatable;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    // The console shows no colours, so the formatting is not kept.
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(translatable ? LANG.getOrDefault(content, content) : content);
        siblings.forEach(text::append);
        return text.toString();
    }
}
