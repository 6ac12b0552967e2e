// Stand-in for Minecraft's client main: starts the stand-in game with its mods, then reads one player action a
// line from standard input and prints what happened. The actions are listed in the README.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Main {
    private final Minecraft game;

    public Main(Minecraft game) {
        this.game = game;
    }

    /**
     * The arguments are ignored and actions come from standard input, while Minecraft's main
     * parses launch options and runs the game window.
     */
    public static void main(String[] args) throws IOException {
        Main console = new Main(Minecraft.start());
        System.out.println("ready: the player is #" + console.game.player.getId() + " at 0 64 0");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                console.execute(line.trim());
            }
        }
    }

    /** Runs one console line; a bad line prints an error and changes nothing else. */
    public void execute(String line) {
        try {
            run(line);
        } catch (CommandSyntaxException | RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    private void run(String line) throws CommandSyntaxException {
        if (line.startsWith("/")) {
            System.out.println("result: " + game.getServer().performCommand(line.substring(1)));
            return;
        }
        String[] w = line.split("\\s+");
        ServerLevel level = game.getServer().level();
        ServerPlayer player = game.getServer().getPlayer();
        switch (w[0]) {
            case "block" -> level.setBlock(pos(w, 1), Blocks.byName(arg(w, 4)).defaultBlockState());
            case "spawn" -> {
                if (!arg(w, 1).equals("allay")) {
                    throw new IllegalArgumentException("only allays can be spawned");
                }
                Allay allay = EntityTypes.ALLAY.create(level, EntitySpawnReason.COMMAND);
                allay.setPos(number(w, 2), number(w, 3), number(w, 4));
                if (w.length > 5) {
                    allay.setCustomName(Component.literal(w[5]));
                }
                level.addFreshEntity(allay);
                System.out.println("spawned allay #" + allay.getId());
            }
            case "drop" -> {
                ItemEntity item = new ItemEntity(level, number(w, 3), number(w, 4), number(w, 5),
                        new ItemStack(Items.byName(arg(w, 1)), (int) number(w, 2)));
                level.addFreshEntity(item);
                System.out.println("dropped #" + item.getId());
            }
            case "hold" -> player.setItemInHand(InteractionHand.MAIN_HAND, heldStack(w));
            case "tp" -> player.setPos(number(w, 1), number(w, 2), number(w, 3));
            case "ride" -> player.startRiding(entity(w));
            case "gamemode" -> player.setGameMode(GameType.valueOf(arg(w, 1).toUpperCase(Locale.ROOT)));
            case "use" -> System.out.println("use: " + game.interact(entity(w)));
            case "attack" -> game.attack(entity(w));
            case "leftclick" -> game.startDestroyBlock(pos(w, 1));
            case "rightclick" -> game.useItemOn(pos(w, 1));
            case "hurt" -> {
                Entity target = entity(w);
                boolean fire = switch (arg(w, 2)) {
                    case "fire" -> true;
                    case "other" -> false;
                    default -> throw new IllegalArgumentException("damage is fire or other");
                };
                boolean hurt = target.hurtServer(level, fire ? level.damageSources().inFire() : level.damageSources().generic(), (float) number(w, 3));
                System.out.println("hurt: " + hurt);
            }
            case "tick" -> {
                int ticks = w.length > 1 ? (int) number(w, 1) : 1;
                for (int i = 0; i < ticks; i++) {
                    game.tick();
                }
            }
            case "list" -> list();
            case "data" -> {
                ValueOutput out = new ValueOutput();
                entity(w).save(out);
                System.out.println(format(out.tree()));
            }
            case "reload" -> System.out.println("reloaded " + reload(level) + " entities");
            default -> throw new IllegalArgumentException("unknown action '" + w[0] + "'");
        }
    }

    private void list() {
        for (Entity entity : game.level.getAllEntities()) {
            if (!(entity instanceof Player)) {
                try {
                    System.out.println(EntityRenderers.render(entity));
                } catch (IllegalStateException e) {
                    System.out.println("#" + entity.getId() + " can't be drawn: " + e.getMessage());
                }
            }
        }
        Player player = game.player;
        Inventory inventory = player.getInventory();
        List<String> held = new ArrayList<>();
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                held.add(inventory.getItem(slot).toString());
            }
        }
        System.out.println("player #" + player.getId() + " at " + player.position() + " mode="
                + ((ServerPlayer) player).gameMode.getGameModeForPlayer().name().toLowerCase(Locale.ROOT)
                + " hand=" + player.getItemInHand(InteractionHand.MAIN_HAND) + " inventory=" + held);
    }

    /** Saves every entity but the player and loads it into a new instance, as leaving and re-entering the world. */
    public static int reload(ServerLevel level) {
        int count = 0;
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Player)) {
                ValueOutput out = new ValueOutput();
                entity.save(out);
                entity.discard();
                Entity loaded = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse((String) out.tree().get("id")))
                        .create(level, EntitySpawnReason.LOAD);
                loaded.load(new ValueInput(out.tree()));
                level.addFreshEntity(loaded);
                count++;
            }
        }
        return count;
    }

    private static ItemStack heldStack(String[] w) {
        if (w.length == 1) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(Items.byName(w[1]), w.length > 2 ? (int) number(w, 2) : 1);
        if (w.length > 3) {
            if (!stack.is(Items.BUNDLE)) {
                throw new IllegalArgumentException("only a bundle holds items");
            }
            stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(Arrays.stream(w, 3, w.length)
                    .map(name -> new ItemStackTemplate(Items.byName(name), 1)).toList()));
        }
        return stack;
    }

    private Entity entity(String[] w) {
        Entity entity = game.getServer().level().getEntity((int) number(w, 1));
        if (entity == null) {
            throw new IllegalArgumentException("no entity #" + arg(w, 1));
        }
        return entity;
    }

    private static String arg(String[] w, int index) {
        if (index >= w.length) {
            throw new IllegalArgumentException("missing argument " + index + " of " + w[0]);
        }
        return w[index];
    }

    private static double number(String[] w, int index) {
        try {
            return Double.parseDouble(arg(w, index));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + w[index]);
        }
    }

    private static BlockPos pos(String[] w, int index) {
        return BlockPos.containing(number(w, index), number(w, index + 1), number(w, index + 2));
    }

    /** Saved data as /data get entity shows it. */
    private static String format(Object value) {
        if (value instanceof Map<?, ?> map) {
            return map.entrySet().stream().map(e -> e.getKey() + ": " + format(e.getValue())).collect(Collectors.joining(", ", "{", "}"));
        }
        if (value instanceof List<?> list) {
            return list.stream().map(Main::format).collect(Collectors.joining(", ", "[", "]"));
        }
        // Numbers print without SNBT type suffixes, while /data get entity shows them as, for
        // example, Health: 20.0f.
        return value instanceof String text ? "\"" + text + "\"" : String.valueOf(value);
    }
}
