/*
 * Covers choosing a delivery location. Right after befriending, the player is in location
 * selection. A stick click on a block then sets that block as the delivery location, and an
 * amethyst shard click makes it the follow target instead. Any other action ends the selection.
 * The tests also check the setcustomlocation command, that a set-location packet for an allay
 * other than the selected one is ignored, and that both network payloads survive encoding and
 * decoding.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;

class LocationTest {
    private static final BlockPos POS = new BlockPos(10, 64, 10);
    private final TestWorld world = new TestWorld();
    private final UUID player = world.player.getUUID();

    private void stickClick() {
        world.hold(new ItemStack(Items.STICK));
        world.game.startDestroyBlock(POS);
    }

    @Test
    void aStickClickOnABlockSetsItAsTheDeliveryLocation() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);

        stickClick();

        assertTrue(friend.hasCustomDeliveryLocation());
        assertEquals(POS, friend.getCustomDeliveryLocation());
        assertFalse(friend.isUsingCustomLocationAsFollow());
        // The same click clears the first-interaction flag and ends selection for the player.
        assertFalse(friend.isFirstInteraction());
        assertFalse(LocationSelectionManager.isPlayerInLocationSelectionMode(player));
    }

    @Test
    void theCommandSetsTheLocationOfAnAllayEvenOutOfSelectionAndFailsForAnythingElse() throws Exception {
        FriendAllayEntity friend = world.befriend(3, 65, 3);

        // performCommand answers 0 for an entity id that is not a friend allay, here the player's
        // own id, and 1 on success; the failing call leaves the location unset.
        assertEquals(0, world.game.getServer().performCommand("friendandallay setcustomlocation " + world.player.getId() + " 5 64 5"));
        assertFalse(friend.hasCustomDeliveryLocation());
        assertEquals(1, world.game.getServer().performCommand("friendandallay setcustomlocation " + friend.getId() + " 5 64 5"));
        assertEquals(new BlockPos(5, 64, 5), friend.getCustomDeliveryLocation());
        assertTrue(friend.hasCustomDeliveryLocation());

        // The stick click ends selection, and the command below still works, so the command does
        // not depend on selection mode.
        stickClick();
        assertFalse(LocationSelectionManager.isPlayerInLocationSelectionMode(player));
        assertEquals(1, world.game.getServer().performCommand("friendandallay setcustomlocation " + friend.getId() + " 6 64 6"));

        assertEquals(new BlockPos(6, 64, 6), friend.getCustomDeliveryLocation());
    }

    @Test
    void anAmethystShardClickMakesTheLocationTheFollowTarget() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);

        world.hold(new ItemStack(Items.AMETHYST_SHARD));
        world.game.startDestroyBlock(POS);

        assertEquals(POS, friend.getCustomDeliveryLocation());
        assertTrue(friend.isUsingCustomLocationAsFollow());
        // Follow mode drops the liked player memory set at befriending.
        assertTrue(friend.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER).isEmpty());
    }

    @Test
    void anyOtherClickRevokesTheSelectionSoTheNextStickClickSetsNoLocation() {
        // Each action is one way to end selection: a left click on a block while holding a
        // diamond, an attack on the allay, and using an item on a block. The other two are
        // clicking another allay with a diamond in hand, and holding the attack key with a stick
        // while aiming at an entity.
        List<Consumer<FriendAllayEntity>> revoking = List.of(
                friend -> {
                    world.hold(new ItemStack(Items.DIAMOND));
                    world.game.startDestroyBlock(POS);
                },
                friend -> world.game.attack(friend),
                friend -> world.game.useItemOn(POS),
                friend -> {
                    world.hold(new ItemStack(Items.DIAMOND));
                    world.game.interact(world.spawnAllay(8, 65, 8));
                },
                friend -> {
                    world.hold(new ItemStack(Items.STICK));
                    world.game.hitResult = new EntityHitResult();
                    world.game.options.keyAttack.setDown(true);
                    world.tick(1);
                });
        for (Consumer<FriendAllayEntity> action : revoking) {
            // Each round starts empty-handed so the befriend click counts, and befriends a fresh
            // allay to reopen selection.
            world.hold(ItemStack.EMPTY);
            FriendAllayEntity friend = world.befriend(3, 65, 3);
            action.accept(friend);
            // Eligibility is already gone right after the action, before any stick click.
            assertFalse(LocationSelectionManager.isPlayerEligibleToSetLocation(player));

            stickClick();

            // The later stick click neither sets a location nor puts the player back into
            // selection.
            assertFalse(friend.hasCustomDeliveryLocation());
            assertFalse(LocationSelectionManager.isPlayerInLocationSelectionMode(player));
        }
    }

    @Test
    void hittingOrUsingADroppedItemEndsTheSelection() {
        ItemEntity item = world.drop(Items.DIAMOND, 1, 2, 64, 2);
        world.befriend(3, 65, 3);
        // Attacking the dropped item, and later using it, each end a freshly opened selection.
        world.game.attack(item);
        assertFalse(LocationSelectionManager.isPlayerInLocationSelectionMode(player));

        world.befriend(3, 65, 3);
        world.game.interact(item);
        assertFalse(LocationSelectionManager.isPlayerInLocationSelectionMode(player));
    }

    @Test
    void aRequestForAnAllayOtherThanTheSelectedOneIsDropped() {
        FriendAllayEntity other = world.befriend(3, 65, 3);
        // Befriending the second allay makes it the selected one in place of the first.
        FriendAllayEntity selected = world.befriend(5, 65, 5);

        // The request names the allay that isn't selected, so it changes nothing and selection
        // stays with the second one.
        Networking.sendSetDeliveryLocationPacket(other.getId(), POS, true, false);

        assertFalse(other.hasCustomDeliveryLocation());
        assertTrue(LocationSelectionManager.isPlayerInLocationSelectionMode(player));
        assertEquals(selected, LocationSelectionManager.getAllayInLocationSelectionMode(player));
    }

    @Test
    void bothPayloadsComeOutOfTheirCodecsAsTheyWentIn() {
        // Both payloads go through one buffer in turn; the first decode consumes the request's
        // bytes, so the confirm payload is read from where it was written.
        Networking.SetCustomLocationPayload request = new Networking.SetCustomLocationPayload(7, true, new BlockPos(-1, 70, 3), true);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        Networking.SetCustomLocationPayload.CODEC.encode(buf, request);
        assertEquals(request, Networking.SetCustomLocationPayload.CODEC.decode(buf));

        Networking.ConfirmCustomLocationPayload confirm = new Networking.ConfirmCustomLocationPayload(7, false, BlockPos.ZERO);
        Networking.ConfirmCustomLocationPayload.CODEC.encode(buf, confirm);
        assertEquals(confirm, Networking.ConfirmCustomLocationPayload.CODEC.decode(buf));
    }
}
