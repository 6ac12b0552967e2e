/*
 * Client-side event hooks: one registers the vanilla allay renderer for the mod's allay type, and
 * the others watch the player's attacks, block uses and entity uses. While that player is in
 * location-selection mode, they flip the eligibility flag kept by LocationSelectionManager to
 * false.
 */
package net.zaldabex.friendandallay;

import net.minecraft.client.renderer.entity.AllayRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = FriendAndAllay.MODID)
public class ClientPlayerInteractionListener {

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Reuses AllayRenderer, so the mod's allay is drawn like a vanilla allay.
        event.registerEntityRenderer(FriendAndAllay.FRIEND_ALLAY.get(), AllayRenderer::new);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Only the eligibility flag changes; the player stays in selection mode, because
        // isPlayerInLocationSelectionMode checks just the allay map.
        if (LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) {
            LocationSelectionManager.disableLocationSelectionEligibility(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();

        // Interaction events fire once per hand; ignoring the off-hand pass means only the main
        // hand's item decides.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        ItemStack heldItem = player.getItemInHand(event.getHand());
        // A stick in the main hand leaves eligibility as it was; any other item, or an empty hand,
        // revokes it below.
        if (heldItem.getItem() == Items.STICK) {
            // Allow stick usage to pass through
            return;
        }

        // If the player is in location selection mode, disable eligibility
        if (LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) {
            LocationSelectionManager.disableLocationSelectionEligibility(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onUseEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();

        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        ItemStack heldItem = player.getItemInHand(event.getHand());

        // If the player is in location selection mode and the held item is not empty, disable eligibility
        if (LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID()) && !heldItem.isEmpty()) {
            LocationSelectionManager.disableLocationSelectionEligibility(player.getUUID());
        }
    }
}
