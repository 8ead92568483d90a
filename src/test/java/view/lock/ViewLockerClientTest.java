/*
 * Each test drives the client as a black box. It starts a second JVM that runs the launcher with
 * the test's own class path. It sends console lines for chat commands, key presses, mouse moves
 * and screen toggles, then reads all printed output. Assertions look for chat, action-bar and
 * state lines, and for the JSON left in config/viewlock.json. A test that calls play twice shares
 * that file between the two runs.
 */
package view.lock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test plays the mod through the launcher and the stand-in client, in a fresh working folder.
class ViewLockerClientTest {

	/**
	 * JUnit makes a new empty folder for each test. It becomes the child's working directory, so
	 * config/viewlock.json never carries over from one test to another.
	 */
	@TempDir
	Path dir;

	private String play(String... lines) throws Exception {
		// The child uses the same java binary and class path as the test, so the stub client and
		// mod classes load from here. Stderr is merged into stdout, so exception traces appear in
		// the returned text.
		Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launcher")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Closing the writer ends the child's input after quit. readAllBytes then blocks until the
		// child closes its output by exiting.
		try (Writer in = client.outputWriter(UTF_8)) {
			in.write(String.join("\n", lines) + "\nquit\n");
		}
		return new String(client.getInputStream().readAllBytes(), UTF_8);
	}

	private static void has(String out, String... parts) {
		// The whole output is the failure message, so a missing part shows everything the client
		// printed.
		for (String part : parts) assertTrue(out.contains(part), out);
	}

	// The yaw, pitch and sensitivity printed after each input line.
	private static List<String> states(String out) {
		// The client prints one state line per input line but none for quit. So index n is the
		// state after the (n+1)th line passed to play.
		return out.lines().filter(line -> line.startsWith("yaw=")).toList();
	}

	private Path saveFile() throws Exception {
		// Creating config first lets a test write the file before the client starts. The path
		// resolves inside the temp folder, which is the child's working directory.
		return Files.createDirectories(dir.resolve("config")).resolve("viewlock.json");
	}

	@Test
	void startLoadsSavedViewsAndRegistersCommandsAndKey() throws Exception {
		Files.writeString(saveFile(), "{\"a\": [1, 2]}");
		has(play("/viewl", "key U"), " - a → yaw=1.0, pitch=2.0", "[action bar] §cNo recent lock found");
	}

	@Test
	void addSavesOrReplacesViewAndRefusesNonNumbers() throws Exception {
		has(play("/add a 1 2", "/add a 90 30", "/add b x 1"), "[chat] Saved view 'a' at yaw=90.0 pitch=30.0", "Invalid float 'x'");
		// The file is pretty-printed with two-space indent and floats such as 90.0. The second
		// /add of a replaced the first, and b was refused before anything was saved.
		assertEquals("{\n  \"a\": [\n    90.0,\n    30.0\n  ]\n}", Files.readString(saveFile()));
		Files.delete(saveFile());
		// A directory in place of the file makes every write fail. The view c still exists in
		// memory, so /del c also tries to write. Splitting on the error gives 3 pieces, which
		// means it was printed exactly twice.
		Files.createDirectory(saveFile());
		assertEquals(3, play("/add c 1 2", "/del c").split("\\[chat] §cCould not write config/viewlock.json: the change is lost when the game closes").length);
	}

	@Test
	void delRemovesViewFromFile() throws Exception {
		has(play("/add a 1 2", "/add b 3 4", "/del a", "/del zzz"), "[chat] Removed view 'a'", "[chat] No view found with name 'zzz'");
		assertFalse(Files.readString(saveFile()).contains("\"a\""));
	}

	@Test
	void vlTurnsPlayerAndZeroesSensitivity() throws Exception {
		has(play("/add a 90 30", "/vl a", "/vl zzz"), "[chat] Locked view to 'a' (mouse disabled)\nyaw=90.0 pitch=30.0 sensitivity=0.0",
				"[chat] No view found with name 'zzz'");
	}

	@Test
	void vulRestoresSensitivity() throws Exception {
		has(play("/add a 90 30", "/vl a", "/vul"), "[chat] Unlocked view (mouse restored)\nyaw=90.0 pitch=30.0 sensitivity=0.5");
	}

	@Test
	void viewlListsViews() throws Exception {
		has(play("/viewl", "/add a 1 2", "/viewl"), "[chat] No saved views.", "[chat] Saved Views:\n - a → yaw=1.0, pitch=2.0");
	}

	@Test
	void helpvlShowsHelp() throws Exception {
		has(play("/helpvl"), "[chat] §6=== ViewLocker Commands ===\n§e/add <name> <yaw> <pitch>");
	}

	@Test
	void keyUnlocksAndRelocksLastView() throws Exception {
		has(play("/add a 90 30", "/vl a", "key U", "mouse 10 0", "key U"),
				"[action bar] View unlocked (mouse restored)\nyaw=90.0 pitch=30.0 sensitivity=0.5",
				"[action bar] View locked to 'a'\nyaw=90.0 pitch=30.0 sensitivity=0.0");
	}

	@Test
	void mouseLookFrozenOnlyWhileLockedWithoutScreen() throws Exception {
		List<String> states = states(play("/add a 90 30", "/vl a", "mouse 10 10", "screen open", "mouse 10 10",
				"screen close", "/vul", "mouse 10 10"));
		// States: 0 /add, 1 /vl, 2 mouse while locked (must equal 1), 3 screen open, 4 mouse with
		// a screen (must differ from 3), 5 screen close, 6 /vul, 7 mouse after unlock (must differ
		// from 6).
		assertEquals(states.get(1), states.get(2));
		assertNotEquals(states.get(3), states.get(4));
		assertNotEquals(states.get(6), states.get(7));
	}

	@Test
	void viewsLastAfterRestart() throws Exception {
		// The first process saves and deletes, and a second process reads the file back. This
		// shows the views persist between runs.
		play("/add a 1 2", "/add b 3 4", "/del b");
		String out = play("/viewl");
		has(out, " - a → yaw=1.0, pitch=2.0");
		assertFalse(out.contains(" - b"), out);
	}

	@Test
	void lockKeepsFirstSensitivityAndForgetsDeletedView() throws Exception {
		String out = play("/add a 1 2", "/add b 3 4", "/vl a", "/vl b", "/vul", "/del b", "key U");
		// Index 4 is after /vul. Yaw and pitch stay at b, and sensitivity is back to 0.5, the
		// value before the first lock, not the 0 that /vl a set.
		assertEquals("yaw=3.0 pitch=4.0 sensitivity=0.5", states(out).get(4));
		has(out, "[action bar] §cNo recent lock found");
	}

	@Test
	void refusedInputRunsNothing() throws Exception {
		// Each line fails to parse: a missing pitch, an unknown literal, a missing name, or an
		// extra word after pitch. So no command runs, no chat line prints and no file is created.
		assertFalse(play("/add a 1", "/adda 1 2 3", "/vl", "/add a 1 2 3").contains("[chat]"));
		assertFalse(Files.exists(saveFile()));
	}

	@Test
	void emptyOrMalformedFileLeavesNoViews() throws Exception {
		// Both an empty file and broken JSON must load as no views instead of stopping startup.
		Files.writeString(saveFile(), "");
		has(play("/viewl"), "[chat] No saved views.");
		Files.writeString(saveFile(), "{bad");
		has(play("/viewl"), "[chat] No saved views.");
	}
}
