// Stand-in for Minecraft's Commands (the game is not available here): runs the few commands the
// stand-in knows: time set, give, effect give/clear (night vision, until cleared).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Commands {
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String[] a = (command.startsWith("/") ? command.substring(1) : command).trim().split(" +");
        ServerPlayer p = source.getPlayer();
        try {
            switch (a[0]) {
                case "time" -> {
                    // Any second word sets the time, so "time add 100" sets 100, where the game
                    // adds.
                    long t = switch (a[2]) {
                        case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000;
                        default -> Long.parseLong(a[2]);
                    };
                    source.getServer().overworld().setDayTime(t);
                    source.sendSuccess(() -> Component.literal("Set the time to " + t), true);
                }
                case "give" -> {
                    Item item = null;
                    String id = a[2].replace("minecraft:", "");
                    for (Item i : Items.all()) if (i.getId().equals(id)) item = i;
                    if (item == null) throw new IllegalArgumentException("Unknown item '" + a[2] + "'");
                    int n = a.length > 3 ? Integer.parseInt(a[3]) : 1;
                    // The target in a[1] is ignored: the source's player always receives the
                    // stack.
                    p.getInventory().placeItemBackInInventory(new ItemStack(item, n));
                    source.sendSuccess(() -> Component.literal("Gave " + n + " [" + id + "]"), true);
                }
                case "effect" -> {
                    // Clear removes only night vision here, where the game clears every effect.
                    if (a[1].equals("clear")) p.removeEffect(MobEffects.NIGHT_VISION);
                    else if (a[3].replace("minecraft:", "").equals("night_vision"))
                        p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION));
                    else throw new IllegalArgumentException("Unknown effect '" + a[3] + "'");
                    source.sendSuccess(() -> Component.literal("Applied effect"), true);
                }
                default -> throw new IllegalArgumentException("Unknown or incomplete command: " + a[0]);
            }
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal(e instanceof IllegalArgumentException ? e.getMessage()
                    : "Incorrect argument for command: " + command));
        }
    }
}
