/*
 * Checks what creating a TestWorld registers for the mod: the friend_allay entity type with a max
 * health of 20, and both location packets, the set packet checked with true and the confirm packet
 * with false. It also checks the friendandallay command and the ItemEntityAccessor mixin, whose
 * pickup delay getter must read back the value just set.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.zaldabex.friendandallay.mixin.ItemEntityAccessor;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void theModLoadsAsTheGameLoadsIt() {
        TestWorld world = new TestWorld();

        assertSame(FriendAndAllay.FRIEND_ALLAY.get(),
                BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("friendandallay", "friend_allay")));
        assertEquals(20.0, DefaultAttributes.getSupplier(FriendAndAllay.FRIEND_ALLAY.get()).getValue(Attributes.MAX_HEALTH));
        assertTrue(NetworkRegistry.isRegistered(Networking.SET_CUSTOM_LOCATION_PACKET_ID, true));
        assertTrue(NetworkRegistry.isRegistered(Networking.CONFIRM_CUSTOM_LOCATION_PACKET_ID, false));
        assertTrue(world.game.getServer().getCommands().hasCommand("friendandallay"));

        ItemEntity item = new ItemEntity(world.level, 0, 64, 0, new ItemStack(Items.DIAMOND));
        // Setting a known delay and reading it through the accessor shows the mixin is applied to
        // ItemEntity.
        item.setPickUpDelay(7);
        assertEquals(7, ((ItemEntityAccessor) item).getPickupDelay());
    }
}
