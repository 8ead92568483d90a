// Stand-in for Brigadier's dispatcher: parses word by word, runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

	public void register(ArgumentBuilder<S> command) {
		roots.add(command);
	}

	/**
	 * Errors come out as IllegalArgumentException here, where Brigadier throws
	 * CommandSyntaxException. Input is split on spaces only.
	 */
	public int execute(String input, S source) {
		List<ArgumentBuilder<S>> nodes = roots;
		ArgumentBuilder<S> node = null;
		Map<String, Object> arguments = new HashMap<>();
		for (String word : input.trim().split(" +")) {
			IllegalArgumentException error = new IllegalArgumentException("Unknown or incomplete command at '" + word + "'");
			node = null;
			for (ArgumentBuilder<S> child : nodes) {
				if (child.type == null) {
					if (child.name.equals(word)) node = child;
				} else try {
					arguments.put(child.name, child.type.parse(word));
					node = child;
				} catch (IllegalArgumentException e) {
					error = e;
				}
				if (node != null) break;
			}
			if (node == null) throw error;
			nodes = node.children;
		}
		if (node.command == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
		return node.command.run(new CommandContext<>(source, arguments));
	}
}
