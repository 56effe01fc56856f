// Platzhalter (stand-in) für Forge: ein Kanal, dessen Pakete wirklich kodiert, übertragen und dekodiert werden.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final String version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Integer, Codec<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Integer> indexByType = new ConcurrentHashMap<>();

    public SimpleChannel(String version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        byIndex.put(index, new Codec<>(encoder, decoder, handler));
        indexByType.put(messageType, index);
    }

    // Erreicht den Server als Spieler dieses Clients, solange er verbunden ist.
    public <M> void sendToServer(M message) {
        ServerPlayer player = Minecraft.m_91087_().player;
        // Versions are checked at each send here; Forge tests channel versions with these
        // predicates once, during the connection handshake.
        if (player != null && player.f_8906_.f_9742_.client != null && serverAccepts.test(version)) {
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player));
        }
    }

    // Erreicht den Client, der an dieser Verbindung hängt; ohne Client geht das Paket verloren.
    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        if (connection.client != null && clientAccepts.test(version)) {
            deliver(message, new NetworkEvent.Context(direction, null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        int index = indexByType.get(message.getClass());
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.writeInt(index);
        ((Codec<M>) byIndex.get(index)).encoder().accept(message, out);

        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Codec<Object> codec = (Codec<Object>) byIndex.get(in.readInt());
        // The handler runs at once in the sending thread, unlike Forge, where the packet crosses
        // the connection and the receiving side decodes and handles it later.
        codec.handler().accept(codec.decoder().apply(in), () -> context);
    }
}
