/*
 * Defines the operations the commands use to assign, clear and broadcast entity models, run
 * actions on entities and read cached action info, leaving the transport to each implementation.
 * The default helpers enforce a single target and wrap plain strings in success or error text
 * through ChatUtil before sending them to a command source.
 */
package io.github.miderio.core.platform;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.util.ChatUtil;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2561;

public interface MiderioPlatform {
    void setModel(class_1297 entity, String modelPath);

    void clearModel(class_1297 entity);

    void syncModel(class_1297 entity);

    /**
     * A null toggleValue means no toggle was given, and implementations must keep that apart from
     * an explicit false.
     */
    void requestActionRun(Collection<? extends class_1297> entities, int slot, ActionInvocationType actionType, Boolean toggleValue);

    Optional<ActionInfoSnapshot> getActionInfo(class_1297 entity);

    void requestActionInfoRefresh(class_1297 entity);

    /**
     * Accepts exactly one entity; an empty collection or several entities both fail with
     * Brigadier's unknown-argument error.
     */
    default void requireSingleTarget(Collection<? extends class_1297> entities) throws CommandSyntaxException {
        if (entities.size() != 1) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
        }
    }

    default void sendSuccess(class_2168 source, class_2561 message) {
        source.method_9226(() -> message, true);
    }

    default void sendSuccess(class_2168 source, String message) {
        sendSuccess(source, ChatUtil.success(message));
    }

    default void sendFailure(class_2168 source, class_2561 message) {
        source.method_9213(message);
    }

    default void sendFailure(class_2168 source, String message) {
        sendFailure(source, ChatUtil.error(message));
    }
}
