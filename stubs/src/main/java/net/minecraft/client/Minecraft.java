// Stand-in for Minecraft's client, with its integrated server. start() loads the mods (once a JVM, as the
// loader does) and starts a fresh world. The player's actions fire the events the game fires and then do what
// the game does; a game tick runs the server, then the client.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Minecraft {
    private static Minecraft instance;
    private static boolean modsLoaded;
    public final Options options = new Options();
    public final ClientLevel level;
    public final Player player;
    public HitResult hitResult;
    private final MinecraftServer server;

    private Minecraft() {
        server = new MinecraftServer();
        level = new ClientLevel(server.level());
        player = server.getPlayer();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static Minecraft start() {
        loadMods();
        instance = new Minecraft();
        return instance;
    }

    private static void loadMods() {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        IEventBus modBus;
        try {
            modBus = ModLoader.loadMods();
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    public MinecraftServer getServer() {
        return server;
    }

    private ServerPlayer serverPlayer() {
        return server.getPlayer();
    }

    /** A right-click on an entity with the main hand. */
    public InteractionResult interact(Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(level, player, InteractionHand.MAIN_HAND, target));
        return target.interact(serverPlayer(), InteractionHand.MAIN_HAND);
    }

    /** A left-click on an entity: the player's attack. */
    public void attack(Entity target) {
        pressAttack(new EntityHitResult());
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
        serverPlayer().attack(target);
    }

    /** A left-click on a block. */
    public void startDestroyBlock(BlockPos pos) {
        pressAttack(new BlockHitResult(pos, false));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(level, player, pos));
        // The integrated server fires it too, when the click reaches it.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(server.level(), serverPlayer(), pos));
    }

    /** A right-click on a block; a note block plays, and what is near hears it. */
    public void useItemOn(BlockPos pos) {
        hitResult = new BlockHitResult(pos, false);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(level, player, InteractionHand.MAIN_HAND, pos));
        if (server.level().getBlockState(pos).is(Blocks.NOTE_BLOCK)) {
            server.level().playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, SoundEvents.NOTE_BLOCK_HARP, SoundSource.RECORDS, 3.0F, 1.0F);
            server.level().gameEvent(serverPlayer(), GameEvent.NOTE_BLOCK_PLAY, Vec3.atCenterOf(pos));
        }
    }

    /** The attack key is down, aimed at what was clicked, for the next client tick. */
    private void pressAttack(HitResult target) {
        hitResult = target;
        options.keyAttack.setDown(true);
    }

    public void tick() {
        server.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        options.keyAttack.setDown(false);
    }
}
