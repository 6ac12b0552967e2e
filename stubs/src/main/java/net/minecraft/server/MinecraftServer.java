// Stand-in for Minecraft's integrated server: one level with one player, the command dispatcher, and the tick.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer {
    private final ServerLevel level = new ServerLevel();
    private final ServerPlayer player = new ServerPlayer(level);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** Starts the server: the player joins at 0 64 0 and the commands are registered. */
    public MinecraftServer() {
        player.setPos(0.0, 64.0, 0.0);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Runs a command line (without its slash) as the player; answers the command's result. */
    public int performCommand(String command) throws CommandSyntaxException {
        return commands.execute(command, new CommandSourceStack(level, player));
    }

    public void tick() {
        level.tick();
    }
}
