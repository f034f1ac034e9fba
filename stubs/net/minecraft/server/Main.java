// Stand-in for the Fabric dedicated server: starts the mods on the class path, then reads console lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import fuzs.forgeconfigapiport.api.config.v2.ForgeConfigRegistry;
import fuzs.forgeconfigapiport.api.config.v2.ModConfigEvents;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import melonslise.locks.common.item.LockItem;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.*;
import net.minecraftforge.fml.config.ModConfig;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.util.Annotations;

public final class Main {

    /** A HEAD @Inject handler; it runs on an instance of its mixin, as nothing merges it into the target. */
    private record Handler(String target, Object mixin, Method handler) {}

    private static final List<Handler> HANDLERS = new ArrayList<>();
    private static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();
    private static final class_2168 CONSOLE = new class_2168("Server", 4);
    private static final class_2168 PLAYER = new class_2168("Player", 0);

    public static void main(String[] args) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = read(url.openStream());
            read(loader.getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json"))
                    .entrySet().forEach(e -> class_5250.LANG.put(e.getKey(), e.getValue().getAsString()));
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                JsonObject config = read(loader.getResourceAsStream(configName.getAsString()));
                // Only the common "mixins" list of each mixin config is read; Mixin also applies
                // the "server" list on a dedicated server.
                for (JsonElement mixin : config.getAsJsonArray("mixins")) {
                    keepHandlers(config.get("package").getAsString() + "." + mixin.getAsString(), loader);
                }
            }
            // Only "main" entrypoints are run, whereas Fabric also runs "server" entrypoints on a
            // dedicated server.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        CommandRegistrationCallback.EVENT.listeners
                .forEach(l -> l.register(DISPATCHER, new class_7157(), class_2170.class_5364.DEDICATED));
        loadConfigs(false);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                handle(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
    }

    private static void handle(String line) throws Exception {
        String[] words = line.trim().split(" +");
        if (line.endsWith("\t")) {
            // Suggestions for the typed line, as the chat box's Tab shows them.
            String typed = line.substring(line.startsWith("/") ? 1 : 0, line.length() - 1);
            System.out.println(String.join("  ", DISPATCHER.getCompletionSuggestions(typed, CONSOLE).join().getList()));
        } else if (line.equals("reload")) {
            loadConfigs(true);
        } else if (words[0].equals("use")) {
            use(words[1], words.length > 2 ? words[2] : "");
        } else if (words[0].equals("player")) {
            run(line.trim().substring(7), PLAYER);
        } else if (!line.isBlank()) {
            run(line.trim(), CONSOLE);
        }
    }

    private static void run(String command, class_2168 source) {
        System.out.println("Result: " + DISPATCHER.execute(command.startsWith("/") ? command.substring(1) : command, source));
    }

    /** A player, or none with "noplayer", uses a lock item on the block, on the server side unless "client". */
    private static void use(String blockId, String mode) throws Exception {
        class_2960 id = class_2232.method_9441().parse(blockId);
        class_2248 block = class_7923.field_41175.method_10223(id);
        if (block == null) throw new IllegalArgumentException("Unknown block: " + id);
        class_2338 pos = new class_2338(0, 64, 0);
        class_1937 world = new class_1937(mode.equals("client"), Map.of(pos, new class_2680(block)));
        class_1838 context = new class_1838(world, pos, mode.equals("noplayer") ? null : new class_1657());

        CallbackInfoReturnable<class_1269> cir = new CallbackInfoReturnable<>("useOn", true);
        for (Handler h : HANDLERS) {
            if (h.target().equals(LockItem.class.getName() + ".useOn") && !cir.isCancelled()) {
                h.handler().invoke(h.mixin(), context, cir);
            }
        }
        class_1269 result = cir.isCancelled() ? cir.getReturnValue() : new LockItem().useOn(context);
        System.out.println("Result: " + (result == class_1269.field_5812 ? "SUCCESS" : "FAIL"));
    }

    private static void loadConfigs(boolean reload) throws Exception {
        for (ModConfig config : ForgeConfigRegistry.INSTANCE.configs) {
            // Every registered config, whatever its type, is read from serverconfig in the working
            // directory. Forge keeps server configs in each world's serverconfig folder and puts
            // common and client configs under config.
            Path file = Path.of("serverconfig", config.fileName());
            Files.createDirectories(file.getParent());
            config.getSpec().load(file);
            (reload ? ModConfigEvents.reloading(config.modId()) : ModConfigEvents.loading(config.modId()))
                    .listeners.forEach(l -> l.accept(config));
        }
    }

    // @Mixin is kept in the class file only, so it is read from there, as Mixin does.
    private static void keepHandlers(String className, ClassLoader loader) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<Type> targets = Annotations.getValue(Annotations.getInvisible(node, Mixin.class), "value", true);
        Class<?> mixinClass = Class.forName(className);
        Object mixin = mixinClass.getDeclaredConstructor().newInstance();
        for (Method handler : mixinClass.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            // An @Inject at any point other than HEAD is skipped here, and only its first at entry
            // is checked, while Mixin applies the handler at every injection point it names.
            if (inject == null || !inject.at()[0].value().equals("HEAD")) continue;
            handler.setAccessible(true);
            for (Type type : targets) {
                for (String name : inject.method()) {
                    // defaultRequire 1: a handler whose target method is missing fails the start.
                    if (Arrays.stream(Class.forName(type.getClassName()).getDeclaredMethods()).noneMatch(m -> m.getName().equals(name))) {
                        throw new IllegalStateException(className + ": no target method " + type.getClassName() + "." + name);
                    }
                    HANDLERS.add(new Handler(type.getClassName() + "." + name, mixin, handler));
                }
            }
        }
    }

    private static JsonObject read(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
