/*
 * Moves a custom delivery location from client to server and confirms it back. The client sends
 * SetCustomLocationPayload. The server handler checks the entity and the player's
 * LocationSelectionManager state, stores the location on the entity, ends selection, pushes synced
 * entity data to tracking players and replies with ConfirmCustomLocationPayload. The client
 * applies that reply on the main thread, or parks it in pendingUpdates when the level or entity
 * isn't loaded yet, and onClientTick retries every fifth tick. A server command sets a location
 * directly, without the selection checks, synced data or reply.
 */
package net.zaldabex.friendandallay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = FriendAndAllay.MODID)
public class Networking {

    // Packet for setting custom delivery location
    public static final Identifier SET_CUSTOM_LOCATION_PACKET_ID = Identifier.fromNamespaceAndPath(FriendAndAllay.MODID, "set_custom_location");

    // Packet for confirming custom delivery location to client
    public static final Identifier CONFIRM_CUSTOM_LOCATION_PACKET_ID = Identifier.fromNamespaceAndPath(FriendAndAllay.MODID, "confirm_custom_location");

    public static record SetCustomLocationPayload(
        int entityId,
        boolean hasCustomDeliveryLocation,
        BlockPos customDeliveryLocation,
        boolean setAsFollowLocation)
            implements CustomPacketPayload {
        public static final Type<SetCustomLocationPayload> TYPE =
                new Type<>(SET_CUSTOM_LOCATION_PACKET_ID);

        /**
         * Writes int, boolean, BlockPos, boolean and reads them back in that same order; the
         * position is written even when the flag is false, so every payload needs a position.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetCustomLocationPayload> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeInt(payload.entityId);
                    buf.writeBoolean(payload.hasCustomDeliveryLocation);
                    buf.writeBlockPos(payload.customDeliveryLocation);
                    buf.writeBoolean(payload.setAsFollowLocation);
                },
                buf -> new SetCustomLocationPayload(
                        buf.readInt(),
                        buf.readBoolean(),
                        buf.readBlockPos(),
                        buf.readBoolean()
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Payload for confirmation
    public static record ConfirmCustomLocationPayload(
        int entityId,
        boolean hasCustomDeliveryLocation,
        BlockPos customDeliveryLocation)
            implements CustomPacketPayload {
        public static final Type<ConfirmCustomLocationPayload> TYPE =
                new Type<>(CONFIRM_CUSTOM_LOCATION_PACKET_ID);

        /**
         * Same layout as the request minus the trailing follow flag.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmCustomLocationPayload> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeInt(payload.entityId);
                    buf.writeBoolean(payload.hasCustomDeliveryLocation);
                    buf.writeBlockPos(payload.customDeliveryLocation);
                },
                buf -> new ConfirmCustomLocationPayload(
                        buf.readInt(),
                        buf.readBoolean(),
                        buf.readBlockPos()
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Client-side tracking of pending updates for retries
    private static final Map<Integer, PendingCustomLocationUpdate> pendingUpdates = new HashMap<>();
    /**
     * Attempts count once per pass and the check is retries > MAX_RETRIES, so an entry gets 200
     * lookups and is dropped on pass 201, about 201 × 5 = 1005 ticks with a loaded level after it
     * was queued.
     */
    private static final int MAX_RETRIES = 200; // Retry attempts before giving up (one attempt every 5 ticks)
    /**
     * Shared by all pending entries; advances only on ticks where a client level exists.
     */
    private static int retryTickCounter = 0;

    /**
     * Client-side copy of a confirmation that could not be applied yet, with the number of passes
     * it has waited.
     */
    private static class PendingCustomLocationUpdate {
        int entityId;
        boolean hasCustomDeliveryLocation;
        BlockPos customDeliveryLocation;
        boolean setAsFollowLocation;
        int retries;

        PendingCustomLocationUpdate(int entityId, boolean hasCustomDeliveryLocation,
                                    BlockPos customDeliveryLocation, boolean setAsFollowLocation) {
            this.entityId = entityId;
            this.hasCustomDeliveryLocation = hasCustomDeliveryLocation;
            this.customDeliveryLocation = customDeliveryLocation;
            this.setAsFollowLocation = setAsFollowLocation;
            this.retries = 0;
        }
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // playToServer and playToClient fix each payload's direction, so each handler only runs on
        // its side.
        PayloadRegistrar registrar = event.registrar(FriendAndAllay.MODID);

        // Client to server registration using the TYPE carried by the payload record
        registrar.playToServer(
                SetCustomLocationPayload.TYPE,
                SetCustomLocationPayload.CODEC,
                Networking::handleSetCustomLocation
        );

        // Confirmation from server to client
        registrar.playToClient(
                ConfirmCustomLocationPayload.TYPE,
                ConfirmCustomLocationPayload.CODEC,
                Networking::handleConfirmCustomLocation
        );
    }

    // Server handler for setting custom delivery location
    private static void handleSetCustomLocation(
            SetCustomLocationPayload payload, IPayloadContext context) {
        // context.player() returns a Player (abstract). Cast to ServerPlayer.
        ServerPlayer player = (ServerPlayer) context.player();
        // The entity is looked up in the sender's own level only, so an allay in another dimension
        // gives null and the request is dropped.
        ServerLevel level = player.level();
        Entity entity = level.getEntity(payload.entityId());

        // Each guard returns without a reply, so the client gets no confirmation and nothing is
        // queued for retry.
        if (!(entity instanceof IAllayItemSource allaySource)) return;
        if (!LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) return;
        // Selection mode alone is not enough: the eligibility flag must still be true.
        if (!LocationSelectionManager.isPlayerEligibleToSetLocation(player.getUUID())) return;

        IAllayItemSource selectedAllay =
                LocationSelectionManager.getAllayInLocationSelectionMode(player.getUUID());
        // Compared by reference: the packet's entity must be the very allay object stored for this
        // player.
        if (selectedAllay != allaySource) return;

        // Set the custom location
        allaySource.setHasCustomDeliveryLocation(payload.hasCustomDeliveryLocation());
        if (payload.hasCustomDeliveryLocation()) {
            allaySource.setCustomDeliveryLocation(payload.customDeliveryLocation());
            allaySource.onCustomDeliveryLocationSet();

            // If set as follow location, use the custom location as the follow target instead of the liked player
            if (payload.setAsFollowLocation() && entity instanceof FriendAllayEntity friendAllay) {
                // Erasing LIKED_PLAYER removes the player the allay would otherwise follow.
                friendAllay.setUsingCustomLocationAsFollow(true);
                friendAllay.getBrain().eraseMemory(MemoryModuleType.LIKED_PLAYER);
                friendAllay.setFirstInteraction(false);
            }

            if (entity instanceof FriendAllayEntity friendAllay) {
                friendAllay.setFirstInteraction(false);
            }
        } else {
            // The payload's position is not stored on the entity in this branch, though it still
            // goes into the synced data below.
            allaySource.clearCustomDeliveryLocation();
        }

        // Clear the selection state
        LocationSelectionManager.clearAllayInLocationSelectionMode(player.getUUID());

        // Sync entity data to clients
        if (entity instanceof FriendAllayEntity friendAllay) {
            // Written straight from the payload, so the synced position is the sent one even when
            // the flag is false.
            friendAllay.getEntityData()
                    .set(FriendAllayEntityAccessor.getDataHasCustomDeliveryLocation(),
                            payload.hasCustomDeliveryLocation());
            friendAllay.getEntityData()
                    .set(FriendAllayEntityAccessor.getDataCustomDeliveryLocation(),
                            payload.customDeliveryLocation());

            // Sends every non-default value of the entity, not only the two just set, to each
            // player tracking it.
            List<SynchedEntityData.DataValue<?>> dataValues =
                    friendAllay.getEntityData().getNonDefaultValues();
            if (dataValues != null) {
                level.getChunkSource().sendToTrackingPlayers(friendAllay,
                        new ClientboundSetEntityDataPacket(friendAllay.getId(), dataValues));
            }
        }

        // Send confirmation to client for immediate update
        context.reply(new ConfirmCustomLocationPayload(payload.entityId(),
                payload.hasCustomDeliveryLocation(),
                payload.customDeliveryLocation()));
    }

    // Client handler for confirming custom delivery location
    private static void handleConfirmCustomLocation(
            ConfirmCustomLocationPayload payload, IPayloadContext context) {
        // Enqueue work on the main thread
        context.enqueueWork(() -> {
            // Keyed by entity id, so a newer confirmation for the same allay replaces an older
            // pending one and restarts its retry count at 0.
            if (Minecraft.getInstance().level == null) {
                // Level not ready, add to pending updates for retry
                pendingUpdates.put(payload.entityId(),
                        new PendingCustomLocationUpdate(payload.entityId(),
                                payload.hasCustomDeliveryLocation(),
                                payload.customDeliveryLocation(),
                                false));
                return;
            }

            Entity entity = Minecraft.getInstance().level.getEntity(payload.entityId());
            // An entity id that resolves to something other than an item source is treated like a
            // missing one and queued.
            if (entity instanceof IAllayItemSource allaySource) {
                applyCustomLocationUpdate(payload.entityId(), allaySource,
                        payload.hasCustomDeliveryLocation(),
                        payload.customDeliveryLocation());
            } else {
                // Entity not ready, add to pending updates for retry
                pendingUpdates.put(payload.entityId(),
                        new PendingCustomLocationUpdate(payload.entityId(),
                                payload.hasCustomDeliveryLocation(),
                                payload.customDeliveryLocation(),
                                false));
            }
        });
    }

    // Helper to apply the custom location update
    private static void applyCustomLocationUpdate(int entityId, IAllayItemSource allaySource,
                                                  boolean hasCustomDeliveryLocation,
                                                  BlockPos customDeliveryLocation) {
        // Both values are stored as received: a false flag still stores the payload's position,
        // and neither clearCustomDeliveryLocation nor onCustomDeliveryLocationSet is called here.
        allaySource.setHasCustomDeliveryLocation(hasCustomDeliveryLocation);
        allaySource.setCustomDeliveryLocation(customDeliveryLocation);
    }

    // Client tick handler for retrying pending updates
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With no level the counter does not advance, so pending entries wait without spending
        // retries.
        if (Minecraft.getInstance().level == null) return;

        retryTickCounter++;
        // Check pending updates every 5 ticks
        if (retryTickCounter < 5) return;
        // The counter runs 1 to 5, so a pass happens on every fifth level tick and the counter
        // goes back to 0.
        retryTickCounter = 0;

        // Process pending updates
        pendingUpdates.entrySet().removeIf(entry -> {
            int entityId = entry.getKey();
            PendingCustomLocationUpdate update = entry.getValue();
            // Counted before the lookup, so the pass that exceeds MAX_RETRIES drops the entry
            // without trying.
            update.retries++;

            // Give up after max retries
            if (update.retries > MAX_RETRIES) {
                return true;
            }

            if (Minecraft.getInstance().level == null) return false;

            Entity entity = Minecraft.getInstance().level.getEntity(entityId);
            // Success removes the entry; a missing or unrelated entity keeps it for the next pass.
            if (entity instanceof IAllayItemSource allaySource) {
                applyCustomLocationUpdate(entityId, allaySource,
                        update.hasCustomDeliveryLocation,
                        update.customDeliveryLocation);
                // Remove from pending updates since it was successful
                return true;
            }

            return false; // Not found yet, keep retrying
        });
    }

    // Register the /friendandallay setcustomlocation command
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds /friendandallay setcustomlocation <entity> <pos>; the executor returns 0 when the
        // target is not an item source and 1 after setting the location.
        event.getDispatcher().register(Commands.literal("friendandallay")
                .then(Commands.literal("setcustomlocation")
                        .then(Commands.argument("entity", EntityArgument.entity())
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(context -> {
                                            Entity entity = EntityArgument.getEntity(context, "entity");
                                            if (!(entity instanceof IAllayItemSource allaySource)) return 0;
                                            BlockPos pos = BlockPosArgument.getBlockPos(context, "pos");

                                            // Set the custom location here on the server, where commands run
                                            allaySource.setHasCustomDeliveryLocation(true);
                                            // Unlike the packet path, no selection state is
                                            // checked or cleared, no confirmation is sent and no
                                            // synced entity data is written here.
                                            allaySource.setCustomDeliveryLocation(pos);
                                            allaySource.onCustomDeliveryLocationSet();
                                            return 1;
                                        })))));
    }

    // Helper to send the set-location packet from the client
    public static void sendSetDeliveryLocationPacket(int entityId, BlockPos pos,
                                                     boolean hasCustomDeliveryLocation,
                                                     boolean setAsFollowLocation) {
        // Only sends the request; the client state changes when the server's confirmation arrives,
        // and a rejected request gets no answer.
        ClientPacketDistributor.sendToServer(
                new SetCustomLocationPayload(entityId, hasCustomDeliveryLocation, pos,
                        setAsFollowLocation));
    }
}
