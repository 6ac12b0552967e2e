// Stand-in for Minecraft's SoundEvents: the sounds the mod and the stand-in play.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent ALLAY_ITEM_GIVEN = SoundEvent.of("entity.allay.item_given");
    public static final SoundEvent ALLAY_ITEM_TAKEN = SoundEvent.of("entity.allay.item_taken");
    public static final SoundEvent ALLAY_THROW = SoundEvent.of("entity.allay.item_thrown");
    public static final SoundEvent BUNDLE_INSERT = SoundEvent.of("item.bundle.insert");
    public static final SoundEvent BUNDLE_REMOVE_ONE = SoundEvent.of("item.bundle.remove_one");
    /**
     * A plain SoundEvent here, while Minecraft's is a Holder.Reference.
     */
    public static final SoundEvent NOTE_BLOCK_HARP = SoundEvent.of("block.note_block.harp");
}
