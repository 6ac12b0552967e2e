/*
 * Hooks every LivingEntity's setItemInHand but acts only on FriendAllayEntity. While that allay's
 * tick count is 10 or less, any non-empty stack is refused, so a freshly converted allay keeps
 * empty hands. Empty stacks always pass.
 */
package net.zaldabex.friendandallay.mixin;

import net.zaldabex.friendandallay.FriendAllayEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class FriendAllayEntityMixin {
    
    @Inject(method = "setItemInHand", at = @At("HEAD"), cancellable = true)
    private void onSetItemInHand(InteractionHand hand, ItemStack stack, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        
        if (entity instanceof FriendAllayEntity friendAllay) {
            // At tick 10 a stack is blocked, and at tick 11 it is accepted.
            if (friendAllay.getTicksSinceSpawn() <= 10 && !stack.isEmpty()) {
                ci.cancel();
            }
        }
    }
    
    public int getTicksSinceSpawn() {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (entity instanceof FriendAllayEntity friendAllay) {
            return friendAllay.getTicksSinceSpawn();
        }
        // Any entity other than a friend allay reports 0 here.
        return 0;
    }
}
