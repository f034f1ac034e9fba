// Stand-in for Minecraft's Registries (class_7923): a block registry of a few vanilla blocks.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_7923 {

    public static final Blocks field_41175 = new Blocks(
            "air", "stone", "oak_door", "iron_door", "oak_trapdoor", "oak_fence_gate", "chest", "barrel");

    public static final class Blocks {
        private final Map<class_2960, class_2248> byId = new LinkedHashMap<>();

        Blocks(String... paths) {
            for (String path : paths) byId.put(new class_2960("minecraft", path), new class_2248());
        }

        public Set<class_2960> method_10235() {
            return byId.keySet();
        }

        public boolean method_10250(class_2960 id) {
            return byId.containsKey(id);
        }

        public class_2248 method_10223(class_2960 id) {
            // An unknown id gives null here; Minecraft's block registry gives air.
            return byId.get(id);
        }

        public class_2960 method_10221(class_2248 block) {
            // An unregistered block gives null here, not Minecraft's minecraft:air.
            return byId.entrySet().stream().filter(e -> e.getValue() == block)
                    .map(Map.Entry::getKey).findFirst().orElse(null);
        }
    }
}
