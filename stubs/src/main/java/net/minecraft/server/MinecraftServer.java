// Stand-in for Minecraft's server; nothing in this client starts one.
package net.minecraft.server;

public abstract class MinecraftServer {
	protected void method_3735() {
	}
}
