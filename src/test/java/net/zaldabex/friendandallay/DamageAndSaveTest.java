/*
 * Checks how a friend allay takes damage and what survives a save and reload. reloaded reloads the
 * level with Main.reload and looks the allay up again by UUID, so the assertions read the entity
 * as loaded. The tests cover the hit cooldown, fire immunity and death at zero health. They also
 * cover the round trip of delivery location, follow mode, filter bundle, carried items and pickup
 * player.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DamageAndSaveTest {
    private final TestWorld world = new TestWorld();

    private FriendAllayEntity reloaded(FriendAllayEntity friend) {
        Main.reload(world.level);
        return (FriendAllayEntity) world.level.getEntity(friend.getUUID());
    }

    @Test
    void aPlayersHitHurtsOnceInTenTicks() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);

        // Two hits in the same tick take only one point off the starting 20; after ten ticks a
        // third hit takes another.
        world.game.attack(friend);
        world.game.attack(friend);
        assertEquals(19.0F, friend.getHealth());

        world.tick(10);
        world.game.attack(friend);
        assertEquals(18.0F, friend.getHealth());
    }

    @Test
    void fireNeverHurtsItOtherDamageDoesAndAtZeroItDies() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);

        // Fire damage is refused, so hurtServer answers false and health stays at 20; generic
        // damage of 5 then lowers it to 15.
        assertFalse(friend.hurtServer(world.level, world.level.damageSources().inFire(), 5.0F));
        assertEquals(20.0F, friend.getHealth());
        assertTrue(friend.hurtServer(world.level, world.level.damageSources().generic(), 5.0F));
        assertEquals(15.0F, friend.getHealth());

        // Ten ticks clear the hurt cooldown, so the next 15 points land and take health from 15 to
        // 0.
        world.tick(10);
        friend.hurtServer(world.level, world.level.damageSources().generic(), 15.0F);
        assertTrue(friend.isRemoved());
    }

    @Test
    void locationFilterCarriedItemsAndPickupPlayerSurviveSavingAndLoading() {
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        world.hold(new ItemStack(Items.STICK));
        // A stick click on (40, 64, 40) sets the location while selection is still open. Twenty
        // ticks later a diamond bundle becomes the filter, so the dropped diamonds match it and
        // get collected.
        world.game.startDestroyBlock(new BlockPos(40, 64, 40));
        world.tick(20);
        world.hold(BundleTest.bundleOf(Items.DIAMOND));
        world.game.interact(friend);
        world.drop(Items.DIAMOND, 5, 2, 64, 2);
        assertTrue(world.tickUntil(100, () -> (Integer) TestWorld.saved(friend).get("FAInventory") == 5));

        FriendAllayEntity loaded = reloaded(friend);

        assertEquals(new BlockPos(40, 64, 40), loaded.getCustomDeliveryLocation());
        assertTrue(loaded.hasCustomDeliveryLocation());
        assertEquals(5, TestWorld.saved(loaded).get("FAInventory"));
        // The player that getGroundPickupPlayer answers is found again in the level after loading.
        assertEquals(Optional.<Player>of(world.player), loaded.getGroundPickupPlayer(world.level));
        assertTrue(loaded.getFilterBundle().is(Items.BUNDLE));
        // Comparing toString output checks that the bundle's contents came back, not just its item
        // type.
        assertEquals(BundleTest.bundleOf(Items.DIAMOND).toString(), loaded.getFilterBundle().toString());
        // Delivery resumes after loading and reaches the location's centre (40.5, 65, 40.5).
        assertTrue(world.tickUntil(400, () -> world.all(ItemEntity.class).stream().anyMatch(e -> e.getItem().is(Items.DIAMOND)
                && e.getItem().getCount() == 5 && e.position().distanceTo(new Vec3(40.5, 65, 40.5)) <= 4.0)));
    }

    @Test
    void followModeSurvivesSavingAndLoadingWithoutAPickupPlayer() {
        // An amethyst shard click on (10, 64, 10) sets follow mode; the friend is then read back
        // from the level's entity list.
        world.befriend(3, 65, 3);
        world.hold(new ItemStack(Items.AMETHYST_SHARD));
        world.game.startDestroyBlock(new BlockPos(10, 64, 10));
        FriendAllayEntity friend = world.all(FriendAllayEntity.class).get(0);

        FriendAllayEntity loaded = reloaded(friend);

        assertTrue(loaded.isUsingCustomLocationAsFollow());
        assertEquals(new BlockPos(10, 64, 10), loaded.getCustomDeliveryLocation());
        // No item was picked up in this test, and the loaded allay reports no pickup player.
        assertTrue(loaded.getGroundPickupPlayer(world.level).isEmpty());
    }

    @Test
    void aSavedLocationOf000LoadsAsNone() throws Exception {
        FriendAllayEntity friend = world.befriend(3, 65, 3);
        // Setting (0, 0, 0) by command counts as a location while loaded, but it comes back as no
        // location after a reload.
        world.game.getServer().performCommand("friendandallay setcustomlocation " + friend.getId() + " 0 0 0");
        assertTrue(friend.hasCustomDeliveryLocation());

        assertFalse(reloaded(friend).hasCustomDeliveryLocation());
    }
}
