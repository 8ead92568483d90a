// Stand-in for Minecraft's client, played from the console, one tick a line.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
	private static class_310 instance;
	public final class_315 field_1690 = new class_315();
	public final class_746 field_1724 = new class_746();
	public class_437 field_1755;

	public static class_310 method_1551() {
		return instance;
	}

	public static void run(String[] mainEntrypoints, String[] clientEntrypoints) throws Exception {
		instance = new class_310();
		for (String name : mainEntrypoints) {
			((ModInitializer) Class.forName(name).getConstructor().newInstance()).onInitialize();
		}
		for (String name : clientEntrypoints) {
			((ClientModInitializer) Class.forName(name).getConstructor().newInstance()).onInitializeClient();
		}
		CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
		// Passes null as registry access, where Fabric API supplies a real registry access object.
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
		FabricClientCommandSource source = message -> System.out.println("[chat] " + message);
		class_312 mouse = new class_312();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
			String[] words = line.trim().split(" +");
			try {
				if (line.startsWith("/")) dispatcher.execute(line.substring(1), source);
				else if (words.length == 2 && words[0].equals("key") && words[1].length() == 1) class_304.press(words[1].charAt(0));
				else if (words.length == 3 && words[0].equals("mouse")) mouse.method_1606(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
				else if (line.equals("screen open")) instance.field_1755 = new class_437();
				else if (line.equals("screen close")) instance.field_1755 = null;
				else System.out.println("Unknown input: " + line);
			} catch (NumberFormatException e) {
				System.out.println("Unknown input: " + line);
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
			// One end tick runs per input line, even a refused one, where the game ticks 20 times
			// a second.
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(instance);
			System.out.println("yaw=" + instance.field_1724.yaw + " pitch=" + instance.field_1724.pitch
					+ " sensitivity=" + instance.field_1690.method_42495().method_41753());
		}
	}
}
