/*
 * Static per-player selection state: setAllayInLocationSelectionMode records the allay with
 * eligibility true, disableLocationSelectionEligibility turns it false, and
 * clearAllayInLocationSelectionMode drops both entries.
 */
package net.zaldabex.friendandallay;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocationSelectionManager {

    // Maps player UUID to the Allay they are selecting a location for
    private static final Map<UUID, FriendAllayEntity> playerToAllayMap = new HashMap<>();

    // Maps player UUID to their eligibility to select a location
    private static final Map<UUID, Boolean> playerEligibilityMap = new HashMap<>();

    public static void setAllayInLocationSelectionMode(UUID playerUUID, FriendAllayEntity allay) {
        playerToAllayMap.put(playerUUID, allay);
        playerEligibilityMap.put(playerUUID, true);
    }

    public static FriendAllayEntity getAllayInLocationSelectionMode(UUID playerUUID) {
        return playerToAllayMap.get(playerUUID);
    }

    public static boolean isPlayerInLocationSelectionMode(UUID playerUUID) {
        // Mode depends only on the allay map, so a player whose eligibility was revoked is still
        // in mode.
        return playerToAllayMap.containsKey(playerUUID);
    }

    public static boolean isPlayerEligibleToSetLocation(UUID playerUUID) {
        // Players with no entry count as not eligible.
        return playerEligibilityMap.getOrDefault(playerUUID, false);
    }

    public static void disableLocationSelectionEligibility(UUID playerUUID) {
        // Writes an entry even for a player not in mode; a later set overwrites it with true.
        playerEligibilityMap.put(playerUUID, false);
    }

    public static void clearAllayInLocationSelectionMode(UUID playerUUID) {
        playerToAllayMap.remove(playerUUID);
        playerEligibilityMap.remove(playerUUID);
    }
}
