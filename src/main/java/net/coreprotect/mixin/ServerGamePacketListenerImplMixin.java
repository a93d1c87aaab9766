/*
 * Logs chat, commands and sign edits handled by class_3244, each one attributed to the
 * connection's player field_14140. The chat hook and both command hooks run at HEAD and forward
 * the text, or null when the packet or message is missing. Sign edits are split across two hooks
 * on method_31282: HEAD captures state through FabricSignEvents.captureBefore, and TAIL logs
 * through logAfter. Those two hooks must therefore stay paired for the same packet.
 */
package net.coreprotect.mixin;

import java.util.List;

import net.coreprotect.event.FabricPlayerEvents;
import net.coreprotect.event.FabricSignEvents;
import net.minecraft.class_2877;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5837;
import net.minecraft.class_7471;
import net.minecraft.class_7472;
import net.minecraft.class_9449;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ServerGamePacketListenerImplMixin {
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_44155", at = @At("HEAD"))
    private void coreprotect$logValidatedChat(class_7471 message, CallbackInfo ci) {
        // A null message, or a null method_46291 result, sends null instead of calling getString
        // on it.
        FabricPlayerEvents.logChatPacket(field_14140, message != null && message.method_46291() != null ? message.method_46291().getString() : null);
    }

    @Inject(method = "method_43667", at = @At("HEAD"))
    private void coreprotect$logUnsignedCommand(class_7472 packet, CallbackInfo ci) {
        // The two command hooks differ only in packet type and accessor, and both go through
        // logCommand. A null packet logs a null command.
        FabricPlayerEvents.logCommand(this.field_14140, packet == null ? null : packet.comp_808());
    }

    @Inject(method = "method_58580", at = @At("HEAD"))
    private void coreprotect$logSignedCommand(class_9449 packet, CallbackInfo ci) {
        FabricPlayerEvents.logCommand(this.field_14140, packet == null ? null : packet.comp_2532());
    }

    @Inject(method = "method_31282", at = @At("HEAD"))
    private void coreprotect$captureSignBefore(class_2877 packet, List<class_5837> filteredText, CallbackInfo ci) {
        // This captures the sign before the handler body runs, so that logAfter at TAIL can
        // compare it against the result.
        FabricSignEvents.captureBefore(this.field_14140, packet);
    }

    @Inject(method = "method_31282", at = @At("TAIL"))
    private void coreprotect$recordSignAfter(class_2877 packet, List<class_5837> filteredText, CallbackInfo ci) {
        FabricSignEvents.logAfter(this.field_14140, packet);
    }
}
