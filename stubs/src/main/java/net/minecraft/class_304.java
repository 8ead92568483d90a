// Stand-in for Minecraft's KeyBinding.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
	public static final List<class_304> REGISTERED = new ArrayList<>();
	private final int code;
	private int timesPressed;

	/**
	 * Only the code is kept; Minecraft stores all four.
	 */
	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.code = code;
	}

	static void press(int code) {
		REGISTERED.forEach(binding -> { if (binding.code == code) binding.timesPressed++; });
	}

	public boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	public record class_11900(class_2960 id) {
	}
}
