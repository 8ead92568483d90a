/*
 * Keeps a table of named yaw/pitch pairs, saved as pretty-printed JSON, and lets client commands
 * and a rebindable key lock onto one of them. Locking stores the current method_41753 value in
 * oldSensitivity, writes 0.0 through method_41748, and applies the pair with
 * method_36456/method_36457 on field_1724. Unlocking writes the stored value back. The static
 * viewLocked flag is the state shared with MouseMixin, which reads it through isViewLocked to
 * cancel method_1606. Command handlers change the map first and then call saveViews, so a change
 * outlives a failed write for the session.
 */
package view.lock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ViewLockerClient implements ClientModInitializer {

    private static final class_310 mc = class_310.method_1551();
    /**
     * Resolved against the process working directory, so the file lands under whatever directory
     * the game was started from.
     */
    private static final File SAVE_FILE = new File("config/viewlock.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String NOT_SAVED = "§cCould not write " + SAVE_FILE + ": the change is lost when the game closes";

    /**
     * Maps each name to a two-element array, with index 0 used as yaw and index 1 as pitch. Being
     * a HashMap, /viewl prints entries in no fixed order, and a repeated /add with the same name
     * replaces the earlier pair.
     */
    private static final Map<String, float[]> savedViews = new HashMap<>();
    private static float[] lockedView = null;
    /**
     * Set only by a lock that actually wrote 0.0, and cleared by performUnlock. The null check at
     * lock time stops a second lock from recording 0.0 as the value to restore.
     */
    private static Double oldSensitivity = null;
    private static boolean viewLocked = false;
    /**
     * Set only by a successful /vl so the hotkey can re-lock the same name. It survives unlocks
     * and /del, which is why the hotkey also checks containsKey.
     */
    private static String lastLockedName = null;

    // Unlock keybind
    private static class_304 unlockKey;

    @Override
    public void onInitializeClient() {
        // Runs before the commands and the key are registered, so they see the saved views from
        // the first tick.
        loadSavedViews();

        // Register rebindable U hotkey to unlock/toggle view
        unlockKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.viewlocker.unlock",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_U,
                new class_304.class_11900(class_2960.method_60655("viewlocker", "general"))
        ));

        // Tick events for checking keybind input
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 returns true and toggles once per true result. With a
            // remembered name, two results in one tick unlock and then lock again.
            while (unlockKey.method_1436()) {
                if (viewLocked) {
                    performUnlock();
                    if (client.field_1724 != null) {
                        client.field_1724.method_7353(class_2561.method_43470("View unlocked (mouse restored)"), true);
                    }
                } else {
                    // Lock last used view if any
                    if (lastLockedName != null && savedViews.containsKey(lastLockedName)) {
                        // Same steps as lockView, except lastLockedName is already set and the
                        // message goes through method_7353 with true instead of command feedback.
                        float[] view = savedViews.get(lastLockedName);
                        lockedView = view;
                        viewLocked = true;

                        if (mc.field_1690 != null && oldSensitivity == null) {
                            oldSensitivity = mc.field_1690.method_42495().method_41753();
                            mc.field_1690.method_42495().method_41748(0.0);
                        }

                        if (mc.field_1724 != null) {
                            mc.field_1724.method_36456(view[0]);
                            mc.field_1724.method_36457(view[1]);
                            mc.field_1724.method_7353(class_2561.method_43470("View locked to '" + lastLockedName + "'"), true);
                        }
                    } else {
                        if (client.field_1724 != null) {
                            client.field_1724.method_7353(class_2561.method_43470("§cNo recent lock found — use /vl <name> first"), true);
                        }
                    }
                }
            }
        });

        // Register client commands
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {

            // Each literal is its own top-level command, not a child of a shared root. The word()
            // arguments end a name at the first space.
            dispatcher.register(ClientCommandManager.literal("add")
                    .then(ClientCommandManager.argument("name", StringArgumentType.word())
                            .then(ClientCommandManager.argument("yaw", FloatArgumentType.floatArg())
                                    .then(ClientCommandManager.argument("pitch", FloatArgumentType.floatArg())
                                            .executes(this::addView)))));

            dispatcher.register(ClientCommandManager.literal("helpvl")
                    .executes(this::helpView));

            dispatcher.register(ClientCommandManager.literal("del")
                    .then(ClientCommandManager.argument("name", StringArgumentType.word())
                            .executes(this::removeView)));

            dispatcher.register(ClientCommandManager.literal("vl")
                    .then(ClientCommandManager.argument("name", StringArgumentType.word())
                            .executes(this::lockView)));

            dispatcher.register(ClientCommandManager.literal("vul")
                    .executes(this::unlockView));

            dispatcher.register(ClientCommandManager.literal("viewl")
                    .executes(this::listViews));
        });
    }

    // ---------------- Commands ----------------

    private int addView(CommandContext<FabricClientCommandSource> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        float yaw = FloatArgumentType.getFloat(ctx, "yaw");
        float pitch = FloatArgumentType.getFloat(ctx, "pitch");
        // Overwrites any view already stored under this name.
        savedViews.put(name, new float[]{yaw, pitch});
        // saveViews runs while the message is built, so a failed write swaps the confirmation for
        // NOT_SAVED while the new entry stays in memory.
        ctx.getSource().sendFeedback(class_2561.method_43470(saveViews() ? "Saved view '" + name + "' at yaw=" + yaw + " pitch=" + pitch : NOT_SAVED));
        return 1;
    }

    private int removeView(CommandContext<FabricClientCommandSource> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // remove returns null for an absent name, so the file is rewritten only when something was
        // actually deleted.
        if (savedViews.remove(name) != null) {
            ctx.getSource().sendFeedback(class_2561.method_43470(saveViews() ? "Removed view '" + name + "'" : NOT_SAVED));
        } else {
            ctx.getSource().sendFeedback(class_2561.method_43470("No view found with name '" + name + "'"));
        }
        return 1;
    }

    private int lockView(CommandContext<FabricClientCommandSource> ctx) {
        String name = StringArgumentType.getString(ctx, "name");

        // The array from the map is stored itself, not a copy, so lockedView and the table share
        // one object.
        float[] view = savedViews.get(name);
        if (view != null) {
            // Updated only on success, so a mistyped name leaves the hotkey's previous target in
            // place.
            lastLockedName = name;
            lockedView = view;
            viewLocked = true;

            if (mc.field_1690 != null && oldSensitivity == null) {
                oldSensitivity = mc.field_1690.method_42495().method_41753();
                mc.field_1690.method_42495().method_41748(0.0);
            }

            // The angles are applied once here; afterwards MouseMixin stops method_1606 from
            // changing them while the lock holds.
            if (mc.field_1724 != null) {
                mc.field_1724.method_36456(view[0]);
                mc.field_1724.method_36457(view[1]);
            }

            ctx.getSource().sendFeedback(class_2561.method_43470("Locked view to '" + name + "' (mouse disabled)"));
        } else {
            ctx.getSource().sendFeedback(class_2561.method_43470("No view found with name '" + name + "'"));
        }

        return 1;
    }

    private int unlockView(CommandContext<FabricClientCommandSource> ctx) {
        // With nothing locked this only clears the fields and skips the restore, because
        // oldSensitivity is null, but the feedback still reports an unlock.
        performUnlock();
        ctx.getSource().sendFeedback(class_2561.method_43470("Unlocked view (mouse restored)"));
        return 1;
    }

    /**
     * Static so the tick lambda and the /vul command share one path.
     */
    private static void performUnlock() {
        lockedView = null;
        viewLocked = false;

        // If field_1690 is null, oldSensitivity is kept so that a later unlock can still restore
        // it.
        if (mc.field_1690 != null && oldSensitivity != null) {
            mc.field_1690.method_42495().method_41748(oldSensitivity);
            oldSensitivity = null;
        }
    }

    /**
     * Read by MouseMixin on every call of method_1606.
     */
    public static boolean isViewLocked() {
        return viewLocked;
    }

    private int listViews(CommandContext<FabricClientCommandSource> ctx) {
        if (savedViews.isEmpty()) {
            ctx.getSource().sendFeedback(class_2561.method_43470("No saved views."));
        } else {
            StringBuilder builder = new StringBuilder("Saved Views:\n");
            // A view named spawn at 90 and 0 prints as " - spawn → yaw=90.0, pitch=0.0".
            savedViews.forEach((k, v) -> builder.append(" - ")
                    .append(k)
                    .append(" → yaw=").append(v[0])
                    .append(", pitch=").append(v[1])
                    .append("\n"));
            ctx.getSource().sendFeedback(class_2561.method_43470(builder.toString()));
        }
        return 1;
    }

    private int helpView(CommandContext<FabricClientCommandSource> ctx) {
        // The § pairs are chat formatting codes. The text names U, the default binding, even if
        // the key has been rebound.
        ctx.getSource().sendFeedback(class_2561.method_43470(
                "§6=== ViewLocker Commands ===\n" +
                        "§e/add <name> <yaw> <pitch> §7- Save a view with a name\n" +
                        "§e/del <name> §7- Delete a saved view\n" +
                        "§e/vl <name> §7- Lock your view and disable mouse\n" +
                        "§e/vul §7- Unlock view and restore mouse\n" +
                        "§e/viewl §7- List all saved views\n" +
                        "§e/helpvl §7- Show this help message\n" +
                        "§6=== Hotkeys ===\n" +
                        "§eU §7- Unlock view (rebindable in Controls)"
        ));
        return 1;
    }

    // ---------------- Persistence ----------------

    private boolean saveViews() {
        // The path is relative to the working directory. On an error the in-memory change stays,
        // and false lets the caller say that the file was not written.
        SAVE_FILE.getParentFile().mkdirs();
        // FileWriter truncates the file, so the whole map is rewritten on every change. For
        // example, after /add a 90 0 alone, the file holds an object mapping "a" to [90.0, 0.0].
        try (FileWriter writer = new FileWriter(SAVE_FILE)) {
            GSON.toJson(savedViews, writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void loadSavedViews() {
        // With no file the map stays empty, and the first successful save creates the file.
        if (!SAVE_FILE.exists()) return;
        try (FileReader reader = new FileReader(SAVE_FILE)) {
            Type type = new TypeToken<Map<String, float[]>>() {}.getType();
            // fromJson yields null for an empty file, hence the check. A malformed file is logged
            // and leaves the map empty, and the next save overwrites it.
            Map<String, float[]> loaded = GSON.fromJson(reader, type);
            if (loaded != null) savedViews.putAll(loaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
