// Stand-in for Minecraft's Mouse.
package net.minecraft;

public class class_312 {
	public void method_1606(double dx, double dy) {
		class_310 client = class_310.method_1551();
		// Even at sensitivity 0 the factor stays above zero, as in the game.
		double factor = Math.pow(0.2 + 0.6 * client.field_1690.method_42495().method_41753(), 3) * 1.2;
		client.field_1724.yaw += (float) (dx * factor);
		client.field_1724.pitch += (float) (dy * factor);
	}
}
