/*
 * Checks befriending: an empty-handed click on an unnamed allay removes it and puts a
 * FriendAllayEntity at the same spot, puts the clicking player into location selection with that
 * allay, records the player as its liked player and lets the client render it. A named allay, or a
 * click with an item in hand, changes nothing. A fresh friend allay refuses held items for its
 * first ten ticks. JUnit builds a new instance per test, so each test gets its own TestWorld
 * through the field initializer.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BefriendTest {
    private final TestWorld world = new TestWorld();

    @Test
    void anEmptyHandedClickTurnsAnAllayIntoAFriendAllay() {
        Allay allay = world.spawnAllay(3, 65, 3);

        world.game.interact(allay);

        assertTrue(allay.isRemoved());
        FriendAllayEntity friend = world.all(FriendAllayEntity.class).get(0);
        assertEquals(new Vec3(3, 65, 3), friend.position());
        // Exactly one entity counts as an Allay after the swap, so the conversion leaves no second
        // allay behind.
        assertEquals(1, world.all(Allay.class).size());
        // The new friend is the allay the player now selects a location for, which is how
        // TestWorld.befriend finds and returns it.
        assertSame(friend, LocationSelectionManager.getAllayInLocationSelectionMode(world.player.getUUID()));
        assertEquals(Optional.of(world.player.getUUID()), friend.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER));
        assertTrue(EntityRenderers.render(friend).contains("friendandallay:friend_allay"), "the client can draw it");
    }

    @Test
    void aNamedAllayOrAClickWithSomethingInHandChangesNothing() {
        // The named allay is clicked empty-handed, so only its name can block it; the plain allay
        // is clicked holding a stick, so only the item can block it.
        Allay named = world.spawnAllay(6, 65, 6);
        named.setCustomName(Component.literal("Bob"));
        world.game.interact(named);

        world.hold(new ItemStack(Items.STICK));
        Allay plain = world.spawnAllay(8, 65, 8);
        world.game.interact(plain);

        assertFalse(named.isRemoved());
        assertFalse(plain.isRemoved());
        assertTrue(world.all(FriendAllayEntity.class).isEmpty());
        // Neither click opens location selection for the player.
        assertNull(LocationSelectionManager.getAllayInLocationSelectionMode(world.player.getUUID()));
    }

    @Test
    void aNewFriendAllayRefusesItemsInHandForItsFirstTenTicks() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        // Ten ticks are still inside the refusal window, so the bundle set here is dropped; one
        // more tick, the eleventh, lets it stay.
        world.tick(10);

        friend.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUNDLE));
        assertTrue(friend.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());

        world.tick(1);
        friend.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUNDLE));
        assertTrue(friend.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUNDLE));
    }
}
