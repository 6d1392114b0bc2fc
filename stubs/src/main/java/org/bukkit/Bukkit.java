/* Stands in for Paper's API, which no registry here serves, and for the server: main loads the
   plugin that it is given and runs the commands typed at its console. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private static final Map<String, Command> commands = new HashMap<>();
    private static BukkitScheduler scheduler;
    private static JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Bukkit.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> commands.put(name, new Command(name)));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        scheduler = new BukkitScheduler();
        scheduler.execute(plugin::onEnable);
        Thread console = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines()
                .forEach(line -> scheduler.execute(() -> dispatchCommand(CONSOLE, line))));
        console.setDaemon(true);
        console.start();
        scheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
    }

    public static Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static CommandSender getConsoleSender() {
        return CONSOLE;
    }

    /**
     * Only the console gets the message here; Paper also sends it to every online player.
     */
    public static void broadcast(Component message) {
        CONSOLE.sendMessage(message);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        // Stop here only calls onDisable and ends the scheduler; a real server also saves worlds
        // and prints its own shutdown messages.
        if (words[0].equals("stop")) {
            plugin.onDisable();
            scheduler.shutdownNow();
            return true;
        }
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
