package io.github.miderio.fabric121.client;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.fabric121.Fabric121Networking;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.figuramc.figura.avatar.Avatar;
import org.figuramc.figura.avatar.AvatarManager;
import org.figuramc.figura.avatar.UserData;
import org.figuramc.figura.avatar.local.LocalAvatarLoader;
import org.figuramc.figura.lua.api.action_wheel.Action;
import org.figuramc.figura.lua.api.action_wheel.Page;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Fabric121FiguraCompat implements MiderioFiguraCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger(MiderioConstants.MOD_ID);
    private static final Map<String, CacheEntry> CACHE = new HashMap<>();
    private static final Map<Integer, PendingModelSync> PENDING_MODEL_SYNCS = new ConcurrentHashMap<>();
    private static final List<PendingActionRun> PENDING_ACTION_RUNS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Integer> ACTION_INFO_RETRIES = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_ACTION_SIGNATURES = new ConcurrentHashMap<>();

    private static final Field TOGGLE_FIELD = field("toggle");
    private static final Field UNTOGGLE_FIELD = field("untoggle");

    @Override
    public void onModelSync(Fabric121Networking.ModelSyncPayload payload) {
        LOGGER.info("Queueing model sync for entityId={}, path='{}'", payload.entityId(), payload.modelPath());
        PENDING_MODEL_SYNCS.put(payload.entityId(), new PendingModelSync(payload.modelPath()));
        CACHE.computeIfPresent(payload.modelPath(), (path, entry) -> entry.failed ? null : entry);
        tryApplyModelSync(payload.entityId());
    }

    @Override
    public void onActionRun(Fabric121Networking.ActionRunPayload payload) {
        if (!tryRunAction(payload)) {
            PENDING_ACTION_RUNS.add(new PendingActionRun(payload, 100));
        }
    }

    @Override
    public List<String> describeActions(Fabric121Networking.ActionInfoRequestPayload payload) {
        if (class_310.method_1551().field_1687 == null) {
            return List.of();
        }
        class_1297 entity = class_310.method_1551().field_1687.method_8469(payload.entityId());
        if (entity == null || !entity.method_5667().equals(payload.entityUuid())) {
            return List.of();
        }
        Avatar avatar = AvatarManager.getAvatar(entity);
        if (avatar == null || avatar.luaRuntime == null || avatar.luaRuntime.action_wheel.currentPage == null) {
            return List.of();
        }
        List<String> slots = new ArrayList<>(8);
        for (int slot = 1; slot <= 8; slot++) {
            Action action = avatar.luaRuntime.action_wheel.currentPage.getAction(slot);
            if (action == null) {
                slots.add("");
                continue;
            }
            String title = action.getTitle();
            slots.add(title == null || title.isBlank() ? "<unknown>" : title);
        }
        return slots;
    }

    @Override
    public void tick() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            clearTransientState();
            return;
        }

        for (Integer entityId : new ArrayList<>(PENDING_MODEL_SYNCS.keySet())) {
            PendingModelSync pending = PENDING_MODEL_SYNCS.get(entityId);
            if (pending == null) {
                continue;
            }
            if (tryApplyModelSync(entityId)) {
                continue;
            }
            if (--pending.retries <= 0) {
                LOGGER.warn("Dropping pending model sync for entityId={} after retries exhausted", entityId);
                PENDING_MODEL_SYNCS.remove(entityId);
            }
        }

        for (PendingActionRun pending : PENDING_ACTION_RUNS) {
            if (tryRunAction(pending.payload)) {
                PENDING_ACTION_RUNS.remove(pending);
                continue;
            }
            if (--pending.retries <= 0) {
                LOGGER.warn("Dropping pending action run for entityId={} after retries exhausted", pending.payload.entityId());
                PENDING_ACTION_RUNS.remove(pending);
            }
        }

        for (class_1297 entity : minecraft.field_1687.method_18112()) {
            String modelPath = ((AssignedModelAccess) entity).miderio$getModelPath();
            if (modelPath == null || modelPath.isBlank()) {
                continue;
            }
            Avatar avatar = AvatarManager.getAvatar(entity);
            if (avatar == null || avatar.luaRuntime == null || avatar.luaRuntime.action_wheel.currentPage == null) {
                continue;
            }
            UUID uuid = entity.method_5667();
            int attempts = ACTION_INFO_RETRIES.getOrDefault(uuid, 0);
            List<String> slots = describeActions(new Fabric121Networking.ActionInfoRequestPayload(entity.method_5628(), uuid));
            String signature = actionSignature(slots);
            String previousSignature = LAST_ACTION_SIGNATURES.get(uuid);
            boolean changed = !signature.equals(previousSignature);
            if (slots.isEmpty()) {
                ACTION_INFO_RETRIES.put(uuid, attempts + 1);
                continue;
            }
            if (slots.stream().allMatch(String::isBlank) && !changed && attempts < 200) {
                ACTION_INFO_RETRIES.put(uuid, attempts + 1);
                continue;
            }
            if (!changed) {
                continue;
            }

            Fabric121Networking.ActionInfoPayload payload = new Fabric121Networking.ActionInfoPayload(
                    uuid,
                    class_7923.field_41177.method_10221(entity.method_5864()).toString(),
                    modelPath,
                    slots
            );
            Fabric121Networking.sendActionInfo(payload);
            LAST_ACTION_SIGNATURES.put(uuid, signature);
            ACTION_INFO_RETRIES.put(uuid, 0);
        }
    }

    private static CacheEntry createEntry(String modelPath) {
        CacheEntry entry = new CacheEntry();
        Path base = class_310.method_1551().field_1697.toPath().resolve("models").toAbsolutePath().normalize();
        Path root = base.resolve(modelPath).normalize();
        if (!root.startsWith(base) || !Files.isDirectory(root)) {
            LOGGER.warn("Miderio model is missing on client: {}", root);
            entry.failed = true;
            return entry;
        }

        entry.userData = new UserData(UUID.nameUUIDFromBytes(modelPath.getBytes(StandardCharsets.UTF_8)));
        LocalAvatarLoader.loadAvatar(root, entry.userData);
        return entry;
    }

    private static boolean tryApplyModelSync(int entityId) {
        PendingModelSync pending = PENDING_MODEL_SYNCS.get(entityId);
        if (pending == null) {
            return true;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return false;
        }

        class_1297 entity = minecraft.field_1687.method_8469(entityId);
        if (entity == null) {
            return false;
        }

        ((AssignedModelAccess) entity).miderio$setModelPath(pending.modelPath);
        if (pending.modelPath.isBlank()) {
            AvatarManager.loadEntityAvatar(entity, null);
            PENDING_MODEL_SYNCS.remove(entityId);
            ACTION_INFO_RETRIES.remove(entity.method_5667());
            LAST_ACTION_SIGNATURES.remove(entity.method_5667());
            return true;
        }

        CacheEntry entry = CACHE.computeIfAbsent(pending.modelPath, Fabric121FiguraCompat::createEntry);
        if (entry.failed) {
            return false;
        }
        if (entry.nbt == null) {
            if (entry.userData == null) {
                return false;
            }
            Avatar avatar = entry.userData.getMainAvatar();
            if (avatar == null || avatar.nbt == null) {
                return false;
            }
            entry.nbt = avatar.nbt.method_10553();
            LOGGER.info("Loaded Figura avatar NBT for '{}'", pending.modelPath);
        }

        AvatarManager.loadEntityAvatar(entity, entry.nbt.method_10553());
        LOGGER.info("Attached Figura avatar '{}' to entity {} ({})",
                pending.modelPath,
                entity.method_5476().getString(),
                entity.method_5667());
        PENDING_MODEL_SYNCS.remove(entityId);
        ACTION_INFO_RETRIES.put(entity.method_5667(), 0);
        LAST_ACTION_SIGNATURES.remove(entity.method_5667());
        return true;
    }

    private static boolean tryRunAction(Fabric121Networking.ActionRunPayload payload) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return false;
        }
        class_1297 entity = minecraft.field_1687.method_8469(payload.entityId());
        if (entity == null) {
            return false;
        }

        Avatar avatar = AvatarManager.getAvatar(entity);
        if (avatar == null || avatar.luaRuntime == null) {
            return false;
        }
        Page page = avatar.luaRuntime.action_wheel.currentPage;
        if (page == null) {
            return false;
        }
        Action action = page.getAction(payload.slot());
        if (action == null) {
            return false;
        }

        switch (payload.actionType()) {
            case LEFT -> action.execute(avatar, false);
            case RIGHT -> action.execute(avatar, true);
            case TOGGLE -> applyToggle(avatar, action, payload.toggleValue());
        }
        return true;
    }

    private static void applyToggle(Avatar avatar, Action action, boolean desired) {
        if (action.isToggled() == desired) {
            return;
        }
        action.setToggled(desired);
        try {
            Object function = (desired ? TOGGLE_FIELD : UNTOGGLE_FIELD).get(action);
            if (function == null && !desired) {
                function = TOGGLE_FIELD.get(action);
            }
            if (function != null) {
                invokeAvatarRun(avatar, function, desired, action);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void invokeAvatarRun(Avatar avatar, Object function, boolean desired, Action action) throws ReflectiveOperationException {
        for (Method method : avatar.getClass().getMethods()) {
            if (method.getName().equals("run") && method.getParameterCount() == 3) {
                // the third parameter of run is varargs, so the Lua arguments go in as one array
                method.invoke(avatar, function, avatar.tick, new Object[]{desired, action});
                return;
            }
        }
    }

    private static Field field(String name) {
        try {
            Field field = Action.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to access Figura action field " + name, exception);
        }
    }

    private static void clearTransientState() {
        PENDING_MODEL_SYNCS.clear();
        PENDING_ACTION_RUNS.clear();
        ACTION_INFO_RETRIES.clear();
        LAST_ACTION_SIGNATURES.clear();
    }

    private static String actionSignature(List<String> slots) {
        return String.join("\u0001", slots);
    }

    private static final class CacheEntry {
        private UserData userData;
        private class_2487 nbt;
        private boolean failed;
    }

    private static final class PendingModelSync {
        private final String modelPath;
        private int retries = 200;

        private PendingModelSync(String modelPath) {
            this.modelPath = modelPath;
        }
    }

    private static final class PendingActionRun {
        private final Fabric121Networking.ActionRunPayload payload;
        private int retries;

        private PendingActionRun(Fabric121Networking.ActionRunPayload payload, int retries) {
            this.payload = payload;
            this.retries = retries;
        }
    }
}
