/*
 * Common mod entry point whose initialize hook is empty and performs no setup.
 */
package view.lock;

import net.fabricmc.api.ModInitializer;

public class ViewLocker implements ModInitializer {

	@Override
	public void onInitialize() {

	}
}
