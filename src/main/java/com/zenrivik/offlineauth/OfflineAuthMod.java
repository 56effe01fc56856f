/*
 * Forge entry point for the mod. The constructor registers network packets and subscribes this
 * instance and OACommand's handlers to the Forge event bus. When the server has started, it
 * initializes the NBT user database under a directory taken from the server, processes inactive
 * users, and prints every stored user. When the server is stopping, it shuts down the
 * authentication timeout scheduler.
 */
package com.zenrivik.offlineauth;

import com.zenrivik.offlineauth.common.PlayerData;
import com.zenrivik.offlineauth.network.PacketHandler;
import com.zenrivik.offlineauth.server.NBTDatabaseManager;
import com.zenrivik.offlineauth.server.OACommand;
import com.zenrivik.offlineauth.server.ServerAuthHandler;

import java.io.File;
import java.util.Map;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(OfflineAuthMod.MODID)
public class OfflineAuthMod {
    public static final String MODID = "offlineauthmod";

    public OfflineAuthMod() {
        // Packets are registered at construction, before any server event can fire.
        PacketHandler.registerPackets();

        // Mod-Event-Bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Event-Listener für Mod-Setup
        modEventBus.addListener(this::setup);

        // Registrieren des Forge Event-Buses für allgemeine Events
        MinecraftForge.EVENT_BUS.register(this);

        // Registrieren der Befehle
        MinecraftForge.EVENT_BUS.register(OACommand.class);
    }

    private void setup(final FMLCommonSetupEvent event) {
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        System.out.println("Server started event fired");
        if (!FMLEnvironment.dist.isClient()) {
        }
        // The database location comes from the running server, so this can only happen after the
        // server has started.
        File serverDirectory = event.getServer().m_129843_(LevelResource.f_78182_).toFile();
        // The database must be initialized before inactive users are processed and before
        // getAllUsers is read below.
        NBTDatabaseManager.initializeDatabase(serverDirectory);
        NBTDatabaseManager.processInactiveUsers();
        // Ausgabe aller Benutzerinformationen in der Konsole
        printAllUsersToConsole();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Stoppen des Schedulers, um ausstehende Tasks zu beenden
        ServerAuthHandler.shutdownScheduler();
        System.out.println("Scheduler für Authentifizierungs-Timeouts wurde heruntergefahren.");
    }

   /**
    * Prints the UUID, name, role and active flag of each entry in the map returned by
    * NBTDatabaseManager.getAllUsers. A separator line follows each user.
    */
   public static void printAllUsersToConsole() {
       Map<String, PlayerData> allUsers = NBTDatabaseManager.getAllUsers();
        System.out.println("Alle Benutzerinformationen:");
        System.out.println("===========================");

        for (Map.Entry<String, PlayerData> entry : allUsers.entrySet()) {
            String uuid = entry.getKey();
            PlayerData userData = entry.getValue();
            System.out.println("UUID: " + uuid);
            System.out.println("Name: " + userData.getPlayerName());
            System.out.println("Rolle: " + userData.getRole());
            System.out.println("Aktiv: " + userData.isActive());
            System.out.println("---------------------------");
        }
    }
}
