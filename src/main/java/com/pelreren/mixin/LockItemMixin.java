/*
 * Stops the LockItem useOn method from running when its target block is not allowed by
 * PelreRenConfig, setting the call's result before the original body executes. Client-side calls
 * pass through untouched.
 */
package com.pelreren.mixin;

import com.pelreren.config.PelreRenConfig;

import melonslise.locks.common.item.LockItem;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LockItem.class, remap = false)
public class LockItemMixin {

    /**
     * 在 useOn 方法开头拦截（仅服务端）：
     * 被点击的方块不在白名单中时，向玩家显示拒绝提示并返回 FAIL。
     */
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true, remap = true)
    private void pelreren$checkWhitelist(class_1838 context, CallbackInfoReturnable<class_1269> cir) {
        class_1937 level = context.method_8045();
        // Returning here leaves the original useOn to run unchanged on this side.
        if (level.method_8608()) return;

        class_2680 state = level.method_8320(context.method_8037());

        // The check uses the block of the state at the clicked position, not the state itself.
        if (!PelreRenConfig.isAllowed(state.method_26204())) {
            class_1657 player = context.method_8036();
            // The context may carry no player; then no message is sent, but the use is still
            // refused below.
            if (player != null) {
                class_2561 msg = class_2561.method_43471(PelreRenConfig.getDenyMessageKey())
                        .method_27692(class_124.field_1061);
                player.method_7353(msg, true);
            }
            // Setting the return value on this cancellable injection ends useOn here.
            cir.setReturnValue(class_1269.field_5814);
        }
    }
}
