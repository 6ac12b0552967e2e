// Stand-in for Minecraft's ItemStack: an item, a count and components (a bundle's contents).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.BundleContents;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, ItemStack::decode);
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        // Only components set on this stack are seen, so a new bundle here gives the fallback,
        // whereas the game's bundle item carries empty contents by default.
        return (T) components.getOrDefault(type, fallback);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        // The copy keeps the item and takes the new count even when this stack is empty, whereas
        // the game's copyWithCount returns EMPTY for an empty stack.
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    private static Object encode(ItemStack stack) {
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("id", stack.getItem().toString());
        tree.put("count", stack.getCount());
        BundleContents contents = stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, null);
        if (contents != null) {
            tree.put("bundle_contents", contents.items().stream()
                    .map(template -> encode(new ItemStack(template.item(), template.count()))).toList());
        }
        return tree;
    }

    private static ItemStack decode(Object tree) {
        Map<?, ?> map = (Map<?, ?>) tree;
        ItemStack stack = new ItemStack(Items.byName((String) map.get("id")), (Integer) map.get("count"));
        if (map.get("bundle_contents") instanceof List<?> contents) {
            stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(contents.stream()
                    .map(ItemStack::decode).map(held -> new ItemStackTemplate(held.getItem(), held.getCount())).toList()));
        }
        return stack;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "empty";
        }
        BundleContents contents = getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
        String held = contents.items().isEmpty() ? "" : contents.items().stream()
                .map(template -> template.count() + " " + template.item()).toList().toString();
        // The held items follow the count and item, which the game's toString does not show.
        return count + " " + item + held;
    }
}
