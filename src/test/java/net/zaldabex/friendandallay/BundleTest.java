/*
 * Exercises the filter bundle. Clicking a friend allay while holding a bundle makes that bundle
 * its filter, and after the ten-tick refusal window the bundle also appears in the allay's hand.
 * An empty-handed click takes the bundle back, and a second bundle swaps in and returns the first.
 * An empty-handed click on a friend allay without a bundle releases it as a plain allay. bundleOf
 * builds a one-item bundle that CollectTest and DamageAndSaveTest reuse.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class BundleTest {
    private final TestWorld world = new TestWorld();

    /**
     * Two calls with the same item give stacks that ItemStack.matches treats as equal, which lets
     * tests tell one bundle from another by its contents.
     */
    static ItemStack bundleOf(net.minecraft.world.item.Item item) {
        ItemStack bundle = new ItemStack(Items.BUNDLE);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(new ItemStackTemplate(item, 1))));
        return bundle;
    }

    private boolean inventoryHolds(net.minecraft.world.item.Item item) {
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            if (world.player.getInventory().getItem(slot).is(item)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void aBundleClickMakesItTheFilterAndAnEmptyHandedClickGivesItBack() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        world.hold(bundleOf(Items.COBBLESTONE));

        world.game.interact(friend);

        assertTrue(friend.hasFilterBundle());
        // Outside creative mode the player's hand is emptied by the hand-over, so the bundle is
        // moved rather than duplicated.
        assertTrue(world.player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertTrue(friend.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(), "refused in its first 10 ticks");
        // The filter is set at once, but the bundle only shows in the allay's hand after 11 ticks,
        // because a new friend allay refuses held items for its first ten.
        world.tick(11);
        assertTrue(friend.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUNDLE));

        // This click is empty-handed, since the first one emptied the player's hand, so it takes
        // the bundle back.
        world.game.interact(friend);

        assertFalse(friend.hasFilterBundle());
        assertTrue(friend.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertTrue(inventoryHolds(Items.BUNDLE));
    }

    @Test
    void aSecondBundleBecomesTheFilterAndTheFirstGoesBackToThePlayer() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        world.hold(bundleOf(Items.DIAMOND));
        world.game.interact(friend);
        world.hold(bundleOf(Items.COBBLESTONE));

        world.game.interact(friend);

        // ItemStack.matches compares contents, so this tells the cobblestone bundle apart from the
        // diamond one.
        assertTrue(ItemStack.matches(bundleOf(Items.COBBLESTONE), friend.getFilterBundle()));
        ItemStack first = bundleOf(Items.DIAMOND);
        assertTrue(IntStream.range(0, Inventory.SIZE).anyMatch(slot -> ItemStack.matches(first, world.player.getInventory().getItem(slot))));
    }

    @Test
    void anEmptyHandedClickWithoutABundleReleasesAVanillaAllayWithTheSameNameAndDropsWhatItCarries() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        friend.setCustomName(Component.literal("Bob"));
        world.drop(Items.DIAMOND, 5, 2, 64, 2);
        // Waits until the saved FAInventory count reaches 5, meaning all five diamonds were picked
        // up, so that the release has something to drop.
        assertTrue(world.tickUntil(100, () -> TestWorld.saved(friend).get("FAInventory").equals(5)));

        world.game.interact(friend);

        assertTrue(world.all(FriendAllayEntity.class).isEmpty());
        Allay allay = world.all(Allay.class).get(0);
        // The vanilla allay takes the friend's position and custom name, and the carried five
        // diamonds land as one item stack.
        assertEquals(friend.position(), allay.position());
        assertEquals("Bob", allay.getCustomName().getString());
        ItemStack dropped = world.all(ItemEntity.class).get(0).getItem();
        assertTrue(dropped.is(Items.DIAMOND) && dropped.getCount() == 5);
    }

    @Test
    void inCreativeTheBundleIsKeptAndWithAFullInventoryItIsDroppedAtThePlayer() {
        world.player.setGameMode(GameType.CREATIVE);
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        world.hold(bundleOf(Items.DIAMOND));
        world.game.interact(friend);
        // In creative mode the hand-over leaves the held count at 1, so the player's bundle is not
        // used up.
        assertEquals(1, world.player.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        // Filling every slot with full stone stacks leaves no room for the returned bundle, so it
        // is dropped at the player's position instead.
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            world.player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        // The click goes to the entity directly with the off hand, which these tests never fill,
        // so it counts as an empty-handed click that returns the bundle.
        friend.interact(world.player, InteractionHand.OFF_HAND);

        ItemEntity dropped = world.all(ItemEntity.class).get(0);
        assertTrue(dropped.getItem().is(Items.BUNDLE));
        assertEquals(world.player.position(), dropped.position());
        assertFalse(friend.hasFilterBundle());
    }
}
