// Stand-in for Minecraft's client player; messages go to the console.
package net.minecraft;

public class class_746 {
	float yaw;
	float pitch;

	public void method_36456(float yaw) {
		this.yaw = yaw;
	}

	public void method_36457(float pitch) {
		this.pitch = pitch;
	}

	public void method_7353(class_2561 message, boolean overlay) {
		System.out.println((overlay ? "[action bar] " : "[chat] ") + message);
	}
}
