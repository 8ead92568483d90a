// Stand-in for Brigadier's float argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType implements ArgumentType<Float> {
	public static FloatArgumentType floatArg() {
		return new FloatArgumentType();
	}

	public static float getFloat(CommandContext<?> context, String name) {
		return context.getArgument(name, Float.class);
	}

	@Override
	public Float parse(String word) {
		try {
			if (word.matches("[0-9.-]+")) return Float.parseFloat(word);
		} catch (NumberFormatException e) {
		}
		// Brigadier throws CommandSyntaxException instead.
		throw new IllegalArgumentException("Invalid float '" + word + "'");
	}
}
