// Stand-in for Minecraft's EntityArgument: an entity, given by the id the console's list prints.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<Integer> {
    public static EntityArgument entity() {
        return new EntityArgument();
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Reads a bare entity id, while Minecraft's argument parses a selector, a player name or a
        // UUID.
        return reader.readInt();
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Entity entity = context.getSource().getLevel().getEntity(context.getArgument(name, Integer.class));
        if (entity == null) {
            throw new CommandSyntaxException("No entity was found");
        }
        return entity;
    }
}
