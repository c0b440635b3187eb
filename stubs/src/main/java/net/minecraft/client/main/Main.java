package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for the Minecraft client's start under Fabric Loader. It loads every mod whose
 * fabric.mod.json is on the class path, applies the HEAD injections of the mixin configs it names,
 * then plays the commands read from standard input (see README) and closes the client at the end.
 */
public final class Main {
    /** Injections by "target class.method", run by that method's first line. */
    private static final Map<String, List<Runnable>> HEAD_INJECTIONS = new HashMap<>();

    /**
     * The arguments are ignored here, whereas Minecraft's Main parses its launch options from
     * them.
     */
    public static void main(String[] args) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        List<JsonObject> mods = new ArrayList<>();
        // Every fabric.mod.json the class loader finds is loaded, with no dependency or id checks
        // such as Fabric Loader makes.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) mods.add(readJson(url.openStream()));
        for (JsonObject mod : mods) for (JsonElement config : array(mod, "mixins")) applyMixins(loader, config.getAsString());
        for (JsonObject mod : mods) for (JsonElement name : array(mod.getAsJsonObject("entrypoints"), "main")) {
            ((ModInitializer) create(loader, name.getAsString())).onInitialize();
        }
        for (JsonObject mod : mods) for (JsonElement name : array(mod.getAsJsonObject("entrypoints"), "client")) {
            ((ClientModInitializer) create(loader, name.getAsString())).onInitializeClient();
        }
        System.out.println("hud: " + HudElementRegistry.ELEMENTS.stream().map(e -> e.getKey().toString()).collect(Collectors.joining(", ")));
        for (KeyMapping mapping : KeyMappingHelper.MAPPINGS) System.out.println("key: " + mapping);

        Minecraft client = Minecraft.getInstance();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) run(client, line.trim().split("\\s+"));
        }
        client.close();
    }

    /** Runs the injections that mixins placed at the start of a method of the target's class. */
    public static void runHeadInjections(Object target, String method) {
        for (Runnable injection : HEAD_INJECTIONS.getOrDefault(target.getClass().getName() + "." + method, List.of())) {
            injection.run();
        }
    }

    private static void run(Minecraft client, String[] command) throws InterruptedException {
        int count = command.length > 1 ? (int) number(command, 1) : 1;
        Screen screen = client.screen;
        switch (command[0]) {
            case "join" -> client.player = new LocalPlayer();
            case "leave" -> client.player = null;
            case "tick" -> {
                for (int i = 0; i < count; i++) {
                    for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) listener.onEndTick(client);
                }
            }
            case "frame" -> {
                List<String> calls = List.of();
                for (int i = 0; i < count; i++) calls = frame(client);
                calls.forEach(System.out::println);
            }
            case "key" -> {
                int key = (int) number(command, 1);
                if (key == 256 && screen != null) screen.onClose();
                for (KeyMapping mapping : KeyMappingHelper.MAPPINGS) if (mapping.getKey() == key) mapping.click();
            }
            case "click" -> {
                if (screen != null) screen.mouseClicked(new MouseButtonEvent(number(command, 1), number(command, 2)), false);
            }
            case "drag" -> {
                if (screen != null) screen.mouseDragged(new MouseButtonEvent(number(command, 1), number(command, 2)),
                        number(command, 3), number(command, 4));
            }
            case "scroll" -> {
                if (screen != null) screen.mouseScrolled(number(command, 1), number(command, 2), 0, number(command, 3));
            }
            case "wait" -> Thread.sleep((long) (number(command, 1) * 1000));
            default -> System.out.println("unknown command: " + command[0]);
        }
    }

    /** One frame: the HUD while in a world, then the open screen. A screen that pauses the game stops game time. */
    private static List<String> frame(Minecraft client) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        boolean paused = client.screen != null && client.screen.isPauseScreen();
        // Game time advances exactly one tick per frame, or none under a pausing screen, rather
        // than following real elapsed time as in Minecraft.
        DeltaTracker deltaTracker = () -> paused ? 0f : 1f;
        if (client.player != null) {
            for (Map.Entry<?, HudElement> element : HudElementRegistry.ELEMENTS) element.getValue().extractRenderState(graphics, deltaTracker);
        }
        // Screens always get the pointer at 0,0 and a partial tick of 0 here, unlike Minecraft,
        // which passes the mouse position.
        if (client.screen != null) client.screen.extractRenderState(graphics, 0, 0, 0f);
        return graphics.calls;
    }

    /** Reads each mixin class's @Mixin targets from its class file, where the annotation is kept. */
    private static void applyMixins(ClassLoader loader, String configName) throws Exception {
        JsonObject config = readJson(loader.getResourceAsStream(configName));
        List<JsonElement> names = new ArrayList<>();
        array(config, "mixins").forEach(names::add);
        array(config, "client").forEach(names::add);
        for (JsonElement name : names) {
            String className = config.get("package").getAsString() + "." + name.getAsString();
            ClassNode node = new ClassNode();
            try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            List<Type> targets = new ArrayList<>();
            for (AnnotationNode annotation : node.invisibleAnnotations) {
                if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                    for (int i = 0; i < annotation.values.size(); i += 2) {
                        if (annotation.values.get(i).equals("value")) targets.addAll((List<Type>) annotation.values.get(i + 1));
                    }
                }
            }
            Class<?> mixin = Class.forName(className, true, loader);
            Object instance = mixin.getDeclaredConstructor().newInstance();
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Only HEAD handlers are kept, and they run only where the target calls
                // runHeadInjections; Mixin itself rewrites the target's bytecode and supports
                // other injection points.
                if (inject == null || !inject.at()[0].value().equals("HEAD")) continue;
                handler.setAccessible(true);
                for (Type target : targets) for (String method : inject.method()) {
                    System.out.println("mixin: " + className + "." + handler.getName() + " at HEAD of " + target.getClassName() + "." + method);
                    // The handler's cancellable setting is ignored and every CallbackInfo is made
                    // not cancellable, unlike Mixin, which honours it.
                    HEAD_INJECTIONS.computeIfAbsent(target.getClassName() + "." + method, key -> new ArrayList<>())
                            .add(() -> invoke(handler, instance, new CallbackInfo(method, false)));
                }
            }
        }
    }

    private static void invoke(Method handler, Object instance, CallbackInfo info) {
        try {
            handler.invoke(instance, info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Injection " + handler + " failed", e);
        }
    }

    private static Object create(ClassLoader loader, String className) throws ReflectiveOperationException {
        return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }

    private static JsonObject readJson(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static double number(String[] command, int index) {
        return Double.parseDouble(command[index]);
    }
}
