/*
 * Contract for the delivery state of an allay-like entity: a ground pickup toggle and player, a
 * custom delivery location with a backup copy, near-location, near-player and near-noteblock flags
 * with tick counters, and new-location and follow-mode flags. The network handlers and the command
 * test entities against this interface with instanceof, so they work with any entity implementing
 * it.
 */
package net.zaldabex.friendandallay;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IAllayItemSource {
    boolean isGroundPickupEnabled();
    void setGroundPickupEnabled(boolean enabled);
    
    /**
     * The flag and the position are set separately; the server handler sets the flag, then the
     * position, then calls onCustomDeliveryLocationSet, and uses clearCustomDeliveryLocation when
     * the flag is false.
     */
    boolean hasCustomDeliveryLocation();
    void setHasCustomDeliveryLocation(boolean hasCustomLocation);
    BlockPos getCustomDeliveryLocation();
    void setCustomDeliveryLocation(BlockPos pos);
    void clearCustomDeliveryLocation();

    boolean hasCustomDeliveryLocationBackup();
    void setHasCustomDeliveryLocationBackup(boolean hasBackup);
    BlockPos getCustomDeliveryLocationBackup();
    void setCustomDeliveryLocationBackup(BlockPos pos);

    boolean isNearCustomLocation();
    void setIsNearCustomLocation(boolean isNear);
    int getTicksNearCustomLocation();
    void setTicksNearCustomLocation(int ticks);

    boolean isNearPlayer();
    void setIsNearPlayer(boolean isNear);
    int getTicksNearPlayer();
    void setTicksNearPlayer(int ticks);

    boolean hasNewCustomLocation();
    void setHasNewCustomLocation(boolean has);

    boolean isUsingCustomLocationAsFollow();
    void setUsingCustomLocationAsFollow(boolean use);

    boolean isDeliveringToNoteblock();
    void setDeliveringToNoteblock(boolean delivering);

    int getTicksNearNoteblock();
    void setTicksNearNoteblock(int ticks);

    /**
     * Called when a custom delivery location is set.
     */
    void onCustomDeliveryLocationSet();

    void resetNewCustomLocationFlag();

    // Ground pickup player tracking
    Optional<Player> getGroundPickupPlayer(Level level);
    void setGroundPickupPlayer(Player player);
    void clearGroundPickupPlayer();
}
