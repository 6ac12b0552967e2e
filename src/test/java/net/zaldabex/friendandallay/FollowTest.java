/*
 * Checks how a friend allay, spawned at (3, 65, 3) in each test, follows its player. It closes in
 * from over 16 blocks to within 3. It hovers in place while the player is a spectator, more than
 * 64 blocks away or unreachable. It teleports to a riding player, and in follow-location mode it
 * stays near the location instead of the player.
 */
package net.zaldabex.friendandallay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FollowTest {
    private final TestWorld world = new TestWorld();
    private final FriendAllayEntity friend = world.befriend(3, 65, 3);

    private boolean nearThePlayer() {
        return friend.distanceTo(world.player) <= 3.0;
    }

    @Test
    void itClosesOnAPlayerMoreThan16BlocksAwayToWithin3() {
        // From (3, 65, 3) to (20, 64, 0) is about 17.3 blocks, just beyond 16.
        world.player.setPos(20, 64, 0);

        assertTrue(world.tickUntil(200, this::nearThePlayer));
    }

    @Test
    void itHoversWhileThePlayerIsASpectatorAndResumesOnceThePlayerIsBack() {
        world.player.setGameMode(GameType.SPECTATOR);
        world.player.setPos(20, 64, 0);
        world.tick(100);
        assertTrue(friend.isHovering());
        // While hovering it stays exactly at its spawn point.
        assertEquals(new Vec3(3, 65, 3), friend.position());

        world.player.setGameMode(GameType.SURVIVAL);

        assertTrue(world.tickUntil(300, this::nearThePlayer));
    }

    @Test
    void itHoversWhileThePlayerIsMoreThan64BlocksAway() {
        // About 67 blocks from the allay, beyond the 64-block limit.
        world.player.setPos(70, 64, 0);
        world.tick(100);

        assertTrue(friend.isHovering());
        assertEquals(new Vec3(3, 65, 3), friend.position());
    }

    @Test
    void itKeepsHoveringWhileNoPathLeadsToThePlayer() {
        // Stone on all six faces of (3, 65, 3) boxes that block in; the allay is moved to the
        // block's centre so it sits inside the box.
        for (BlockPos side : new BlockPos[] { new BlockPos(2, 65, 3), new BlockPos(4, 65, 3), new BlockPos(3, 64, 3),
                new BlockPos(3, 66, 3), new BlockPos(3, 65, 2), new BlockPos(3, 65, 4) }) {
            world.level.setBlock(side, Blocks.STONE.defaultBlockState());
        }
        friend.setPos(3.5, 65.5, 3.5);
        world.player.setPos(20, 64, 0);

        world.tick(100);

        assertTrue(friend.isHovering());
    }

    @Test
    void itTeleportsToARidingPlayerMoreThan16BlocksAway() {
        // The player rides an allay at (30, 64, 0); two ticks are far too few to fly there, so
        // closing within 1.5 blocks needs a teleport.
        world.player.startRiding(world.spawnAllay(30, 64, 0));
        world.tick(2);

        assertTrue(friend.distanceTo(world.player) <= 1.5);
    }

    @Test
    void inFollowLocationModeItStaysAroundTheLocationAndNotThePlayer() {
        world.hold(new ItemStack(Items.AMETHYST_SHARD));
        world.game.startDestroyBlock(new BlockPos(10, 64, 10));
        world.player.setPos(-20, 64, 0);

        world.tick(300);

        Vec3 pos = friend.position();
        // The horizontal distance to the location's centre (10.5, 10.5) must stay within 7, while
        // the player at (-20, 64, 0) is left more than 16 blocks away.
        assertTrue(Math.hypot(pos.x - 10.5, pos.z - 10.5) <= 7.0, "around the location: " + pos);
        assertTrue(friend.distanceTo(world.player) > 16.0);
    }
}
