// Platzhalter (stand-in) für den Minecraft-Server mit Forge: lädt die Mod wie FML, startet den
// Server auf WORLD_DIR mit einem Client in CLIENT_DIR und liest Befehle von der Konsole:
// op NAME, join NAME IP, tick, run NAME BEFEHL..., break|place|use|interact NAME, info NAME, stop.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;

public class Main {
    private static boolean modLoaded;
    public final MinecraftServer server;
    public final Minecraft client;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private int nextPort = 50000;
    // Wie die Spielerdaten der Welt: der letzte Spieler je Name, mit Spielmodus und Geschwindigkeit.
    private final Map<String, ServerPlayer> saved = new HashMap<>();

    /**
     * Unlike Minecraft's server Main, which parses options and runs the server loop, main takes
     * the world and client folders as its two arguments and acts on console lines until stop or
     * end of input.
     */
    public static void main(String[] args) throws Exception {
        Main main = new Main(new File(args[0]), new File(args[1]));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) main.console(line.trim());
        }
        main.stop();
    }

    // Lädt die Mod (einmal je Prozess) und startet den Server.
    public Main(File worldDir, File clientDir) {
        loadMod();
        worldDir.mkdirs();
        clientDir.mkdirs();
        server = new MinecraftServer(worldDir);
        client = new Minecraft(clientDir);
        // Commands are registered once here; Forge posts this event again on each data reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    // Wie FML: die Klassenpfad-Wurzel mit META-INF/mods.toml, dort die @Mod-Klasse und die @Mod.EventBusSubscriber-Klassen.
    private static synchronized void loadMod() {
        if (modLoaded) return;
        modLoaded = true;
        try {
            Path root = Path.of(Main.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
            List<Class<?>> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).<Class<?>>map(file -> {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    try {
                        return Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }).toList();
            }
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber == null) continue;
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
            }
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        } catch (Exception e) {
            throw new IllegalStateException("Die Mod konnte nicht geladen werden", e);
        }
    }

    public void op(String name) {
        server.m_6846_().ops.add(name);
    }

    // Der Client verbindet sich als NAME von IP: erst sein LoggingIn, dann das PlayerLoggedInEvent des Servers.
    public ServerPlayer join(String name, String ip) throws Exception {
        ServerPlayer online = server.m_6846_().players.get(name);
        // This reaches the earlier player as a chat message; Minecraft sends it as the disconnect
        // reason.
        if (online != null) online.f_8906_.m_9942_(Component.m_237113_("You logged in from another location"));
        if (client.player != null) client.player.f_8906_.f_9742_.client = null;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, profile, new Connection(new InetSocketAddress(InetAddress.getByName(ip), nextPort++), client));
        ServerPlayer last = saved.put(name, player);
        if (last != null) {
            // Only game mode and base movement speed carry over; Minecraft restores all saved
            // player data.
            player.m_143403_(last.f_8941_.m_9290_());
            player.m_21051_(Attributes.f_22279_).m_22100_(last.m_21051_(Attributes.f_22279_).m_22115_());
        }
        client.user = new User(name);
        client.player = player;
        server.m_6846_().players.put(name, player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    // Ein Tick: jeder Spieler online, dann die Arbeit in der Warteschlange, bis keine mehr da ist.
    public void tick() {
        server.m_6846_().players.values().forEach(player -> MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(player)));
        for (Runnable work; (work = NetworkEvent.MAIN_THREAD.poll()) != null; ) work.run();
    }

    public void run(String name, String command) {
        CommandSourceStack source = new CommandSourceStack(player(name));
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("Unknown or incomplete command"));
        }
    }

    // break, place, use oder interact als NAME: true, wenn das Event abgebrochen wurde.
    public boolean act(String action, String name) {
        ServerPlayer player = player(name);
        Event event = switch (action) {
            case "break" -> new BlockEvent.BreakEvent(player);
            case "place" -> new BlockEvent.EntityPlaceEvent(player);
            case "use" -> new PlayerInteractEvent.RightClickBlock(player);
            default -> new PlayerInteractEvent.EntityInteract(player);
        };
        return MinecraftForge.EVENT_BUS.post(event);
    }

    public void stop() {
        // Only the stopping event is posted; nothing is saved and no ServerStoppedEvent follows,
        // unlike a real shutdown.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void console(String line) {
        System.out.println("> " + line);
        String[] words = line.split(" +", 3);
        try {
            switch (words[0]) {
                case "op" -> op(words[1]);
                case "join" -> join(words[1], words[2]);
                case "tick" -> tick();
                case "run" -> run(words[1], words[2]);
                case "break", "place", "use", "interact" -> System.out.println(line + ": " + (act(words[0], words[1]) ? "canceled" : "allowed"));
                case "info" -> System.out.println(words[1] + ": " + player(words[1]).f_8941_.m_9290_() + ", movement speed "
                        + player(words[1]).m_21051_(Attributes.f_22279_).m_22115_());
                default -> System.out.println("Unknown console command: " + words[0]);
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
    }
}
