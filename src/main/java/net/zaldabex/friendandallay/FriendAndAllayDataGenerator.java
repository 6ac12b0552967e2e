/*
 * Hooks into Fabric's data generation run; the callback gets the generator but registers nothing
 * with it.
 */
package net.zaldabex.friendandallay;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class FriendAndAllayDataGenerator implements DataGeneratorEntrypoint {
	/**
	 * The body is empty, so this entrypoint adds no packs or providers.
	 */
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
	}
}
