// Stand-in for NeoForge's NetworkRegistry: the registered payloads of each direction. Sending encodes a payload
// with its codec into a buffer, decodes it on the other side and calls that side's handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();
    static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();

    static <T extends CustomPacketPayload> void register(Map<Identifier, Registration<?>> direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (direction.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public static boolean isRegistered(Identifier id, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).containsKey(id);
    }

    /** From the client to the integrated server, where the sender is the client player's server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        Player sender = client.getServer().level().getPlayerByUUID(client.player.getUUID());
        deliver(TO_SERVER, payload, new Context(sender, NetworkRegistry::sendToClient));
    }

    public static void sendToClient(CustomPacketPayload payload) {
        deliver(TO_CLIENT, payload, new Context(Minecraft.getInstance().player, NetworkRegistry::sendToServer));
    }

    private static void deliver(Map<Identifier, Registration<?>> direction, CustomPacketPayload payload, IPayloadContext context) {
        Registration<?> registration = direction.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        registration.deliver(payload, context);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, IPayloadContext context) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            // Encoding and decoding at once on this thread checks the codec's round trip but sends
            // nothing over a connection, unlike NeoForge.
            codec.encode(buf, (T) payload);
            handler.handle(codec.decode(buf), context);
        }
    }

    private record Context(Player player, Consumer<CustomPacketPayload> replies) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            replies.accept(payload);
        }

        /** The stand-in has one thread, so the work runs at once. */
        @Override
        public void enqueueWork(Runnable task) {
            task.run();
        }
    }
}
