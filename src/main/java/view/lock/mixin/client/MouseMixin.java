/*
 * Cancels method_1606 of class_312 at its head while ViewLockerClient reports a lock and
 * class_310's field_1755 is null. This keeps the yaw and pitch applied by a lock from being moved
 * by that method. In any other state the method runs unchanged.
 */
package view.lock.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import view.lock.ViewLockerClient;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseMixin {

    @Inject(method = "method_1606", at = @At("HEAD"), cancellable = true)
    private void onTurnPlayer(CallbackInfo ci) {
        // Both conditions are checked on every call, so while field_1755 is non-null the method
        // runs even during a lock.
        if (ViewLockerClient.isViewLocked() && class_310.method_1551().field_1755 == null) {
            ci.cancel(); // freeze yaw/pitch from mouse movement
        }
    }
}
