/*
 * Covers item collection by a friend allay that each test gets at (3, 65, 3). Dropped items are
 * gathered and thrown as one stack to the delivery target: the stick-selected location, a played
 * note block, or otherwise the player. The tests also pin the limits: one item type and at most 64
 * at a time. Items the filter bundle doesn't hold, and items that are enclosed or out of reach,
 * are left on the ground. Note block delivery lapses after 400 ticks. carried reads the count from
 * the saved FAInventory entry.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import java.util.stream.IntStream;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CollectTest {
    private final TestWorld world = new TestWorld();
    private final FriendAllayEntity friend = world.befriend(3, 65, 3);

    /**
     * A stack within 4 blocks counts as delivered, since a thrown stack lands near the target
     * rather than exactly on it.
     */
    private boolean stackLiesNear(Item item, int count, Vec3 place) {
        return world.all(ItemEntity.class).stream().anyMatch(e -> e.getItem().is(item) && e.getItem().getCount() == count
                && e.position().distanceTo(place) <= 4.0);
    }

    private int carried() {
        return (Integer) TestWorld.saved(friend).get("FAInventory");
    }

    /**
     * Places a note block and uses it through the client, which is how the allay gets a note block
     * position in these tests.
     */
    private void playNoteBlock(BlockPos pos) {
        world.level.setBlock(pos, Blocks.NOTE_BLOCK.defaultBlockState());
        world.game.useItemOn(pos);
    }

    @Test
    void itemsNearThePlayerAreThrownAsOneStackAtTheLocationWhereItThenLingers() {
        // The befriend click left the player in selection, so this stick click sets (10, 64, 10)
        // as the location; the hand is emptied afterwards so later actions don't count as stick
        // clicks.
        world.hold(new ItemStack(Items.STICK));
        world.game.startDestroyBlock(new BlockPos(10, 64, 10));
        world.hold(ItemStack.EMPTY);
        world.drop(Items.DIAMOND, 3, 2, 64, 2);
        // Two drops of 3 and 2 lie close together and must arrive as a single stack of 5.
        world.drop(Items.DIAMOND, 2, 2.5, 64, 2);

        // The target is the centre of the space above the clicked block (10, 64, 10), that is
        // (10.5, 65, 10.5).
        assertTrue(world.tickUntil(300, () -> stackLiesNear(Items.DIAMOND, 5, new Vec3(10.5, 65, 10.5))));
        assertTrue(friend.isLingering());
    }

    @Test
    void afterANoteBlockIsPlayedItemsAreDeliveredToIt() {
        playNoteBlock(new BlockPos(6, 64, 6));
        world.drop(Items.DIAMOND, 5, 2, 64, 2);

        // Note block delivery aims at the block's own centre (6.5, 64, 6.5), one block lower than
        // for a stick-set location.
        assertTrue(world.tickUntil(300, () -> stackLiesNear(Items.DIAMOND, 5, new Vec3(6.5, 64, 6.5))));
    }

    @Test
    void withNoLocationItemsAreThrownToThePlayerWhoPicksThemUp() {
        world.drop(Items.DIAMOND, 5, 2, 64, 2);

        // With no location the player is the target, and the thrown stack is picked up, so no item
        // entity remains.
        assertTrue(world.tickUntil(300, () -> world.player.getInventory().getItem(1).getCount() == 5));
        assertTrue(world.all(ItemEntity.class).isEmpty());
    }

    @Test
    void unstackableItemsAreThrownAStackEachAndKeepWhatTheyHold() {
        // Bundles don't stack, so two dropped bundles must arrive as two separate inventory
        // stacks, each still holding its diamond.
        world.level.addFreshEntity(new ItemEntity(world.level, 2, 64, 2, BundleTest.bundleOf(Items.DIAMOND)));
        world.level.addFreshEntity(new ItemEntity(world.level, 2.5, 64, 2, BundleTest.bundleOf(Items.DIAMOND)));
        ItemStack bundle = BundleTest.bundleOf(Items.DIAMOND);

        assertTrue(world.tickUntil(300, () -> IntStream.range(0, Inventory.SIZE)
                .filter(slot -> ItemStack.matches(bundle, world.player.getInventory().getItem(slot))).count() == 2));
    }

    @Test
    void anItemThatCanNoLongerBeReachedIsGivenUpForOneThatCan() {
        // Clears a shaft of air at (8, y, 3) for y from 60 to 63 and drops diamonds at its bottom.
        // After 5 ticks, stone at y 63 caps the shaft, so those diamonds can no longer be reached.
        // The allay must then switch to the reachable pair at (-3, 64, 3).
        for (int y = 60; y < 64; y++) {
            world.level.setBlock(new BlockPos(8, y, 3), Blocks.AIR.defaultBlockState());
        }
        world.drop(Items.DIAMOND, 5, 8.5, 60, 3.5);
        world.tick(5);
        world.level.setBlock(new BlockPos(8, 63, 3), Blocks.STONE.defaultBlockState());
        ItemEntity reachable = world.drop(Items.DIAMOND, 2, -3, 64, 3);

        assertTrue(world.tickUntil(400, reachable::isRemoved));
    }

    @Test
    void withAFilterBundleOtherItemsStayOnTheGround() {
        world.tick(20);
        world.hold(BundleTest.bundleOf(Items.COBBLESTONE));
        world.game.interact(friend);
        ItemEntity diamonds = world.drop(Items.DIAMOND, 5, 2, 64, 2);

        // 100 ticks is enough for unfiltered diamonds to be collected in the other tests, so
        // untouched diamonds here show the filter at work.
        world.tick(100);

        assertFalse(diamonds.isRemoved());
        assertEquals(5, diamonds.getItem().getCount());
        assertEquals(0, carried());
    }

    @Test
    void itCarriesOneTypeAtATimeAndAtMost64() {
        // 70 diamonds exceed one load, so the allay takes 64 and leaves 6. The cobblestone lies 4
        // blocks away and stays untouched, since the allay already carries diamonds.
        ItemEntity diamonds = world.drop(Items.DIAMOND, 70, 2, 64, 2);
        ItemEntity cobblestone = world.drop(Items.COBBLESTONE, 3, 2, 64, 6);

        // Stops at the first pickup, so a count of 64 shows that a single pickup took the whole
        // load.
        assertTrue(world.tickUntil(100, () -> carried() > 0));

        assertEquals(64, carried());
        assertEquals(6, diamonds.getItem().getCount());
        assertEquals(3, cobblestone.getItem().getCount());
    }

    @Test
    void anItemEnclosedInStoneIsNotTaken() {
        // Stone on four sides of (2, 64, 2) and on the block above it walls in the diamonds
        // dropped there.
        for (BlockPos pos : new BlockPos[] { new BlockPos(1, 64, 2), new BlockPos(3, 64, 2), new BlockPos(2, 64, 1),
                new BlockPos(2, 64, 3), new BlockPos(2, 65, 2) }) {
            world.level.setBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemEntity enclosed = world.drop(Items.DIAMOND, 5, 2.5, 64, 2.5);

        world.tick(100);

        assertFalse(enclosed.isRemoved());
        assertEquals(0, carried());
    }

    @Test
    void after400TicksOfNoteBlockDeliveryItDeliversToThePlayerAgain() {
        playNoteBlock(new BlockPos(6, 64, 6));
        world.drop(Items.DIAMOND, 5, 2, 64, 2);
        // Waits until note block delivery mode starts, so the 400-tick count begins from it.
        assertTrue(world.tickUntil(100, friend::isDeliveringToNoteblock));

        world.tick(400);

        // After 400 ticks the mode has ended and the note block memory is cleared, so the diamonds
        // go to the player instead.
        assertFalse(friend.isDeliveringToNoteblock());
        assertTrue(friend.getBrain().getMemory(MemoryModuleType.LIKED_NOTEBLOCK_POSITION).isEmpty());
        assertTrue(world.tickUntil(300, () -> world.player.getInventory().getItem(1).getCount() == 5));
    }
}
