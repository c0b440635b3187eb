/*
 * Injects at the start of the game client's close method to stop the media poller's scheduler when
 * the client shuts down.
 */
package com.taldatro.mixin;

import com.taldatro.MediaPoller;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class ClientMixin {

    @Inject(at = @At("HEAD"), method = "close")
    private void onClose(CallbackInfo info) {
        MediaPoller.INSTANCE.stop();
    }
}
