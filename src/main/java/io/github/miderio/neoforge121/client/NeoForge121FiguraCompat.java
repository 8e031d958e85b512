package io.github.miderio.neoforge121.client;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.neoforge121.NeoForge121Networking;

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

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.figuramc.figura.avatar.Avatar;
import org.figuramc.figura.avatar.AvatarManager;
import org.figuramc.figura.avatar.UserData;
import org.figuramc.figura.avatar.local.LocalAvatarLoader;
import org.figuramc.figura.lua.api.action_wheel.Action;
import org.figuramc.figura.lua.api.action_wheel.Page;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NeoForge121FiguraCompat implements MiderioFiguraCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger(MiderioConstants.MOD_ID);
    private static final Map<String, CacheEntry> CACHE = new HashMap<>();
    private static final Map<Integer, PendingModelSync> PENDING_MODEL_SYNCS = new ConcurrentHashMap<>();
    private static final List<PendingActionRun> PENDING_ACTION_RUNS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Integer> ACTION_INFO_RETRIES = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_ACTION_SIGNATURES = new ConcurrentHashMap<>();
    private static final Field TOGGLE_FIELD = field("toggle");
    private static final Field UNTOGGLE_FIELD = field("untoggle");

    @Override
    public void onModelSync(NeoForge121Networking.ModelSyncPayload payload) {
        LOGGER.info("Queueing model sync for entityId={}, path='{}'", payload.entityId(), payload.modelPath());
        PENDING_MODEL_SYNCS.put(payload.entityId(), new PendingModelSync(payload.modelPath()));
        CACHE.computeIfPresent(payload.modelPath(), (path, entry) -> entry.failed ? null : entry);
        tryApplyModelSync(payload.entityId());
    }

    @Override
    public void onActionRun(NeoForge121Networking.ActionRunPayload payload) {
        if (!tryRunAction(payload)) {
            PENDING_ACTION_RUNS.add(new PendingActionRun(payload, 100));
        }
    }

    @Override
    public List<String> describeActions(NeoForge121Networking.ActionInfoRequestPayload payload) {
        if (Minecraft.getInstance().level == null) {
            return List.of();
        }
        Entity entity = Minecraft.getInstance().level.getEntity(payload.entityId());
        if (entity == null || !entity.getUUID().equals(payload.entityUuid())) {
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
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            clearTransientState();
            return;
        }

        for (Integer entityId : new ArrayList<>(PENDING_MODEL_SYNCS.keySet())) {
            PendingModelSync pending = PENDING_MODEL_SYNCS.get(entityId);
            if (pending == null) {
                continue;
            }
            if (!tryApplyModelSync(entityId) && --pending.retries <= 0) {
                LOGGER.warn("Dropping pending model sync for entityId={} after retries exhausted", entityId);
                PENDING_MODEL_SYNCS.remove(entityId);
            }
        }

        for (PendingActionRun pending : PENDING_ACTION_RUNS) {
            if (tryRunAction(pending.payload)) {
                PENDING_ACTION_RUNS.remove(pending);
            } else if (--pending.retries <= 0) {
                LOGGER.warn("Dropping pending action run for entityId={} after retries exhausted", pending.payload.entityId());
                PENDING_ACTION_RUNS.remove(pending);
            }
        }

        for (Entity entity : minecraft.level.entitiesForRendering()) {
            String modelPath = ((AssignedModelAccess) entity).miderio$getModelPath();
            if (modelPath == null || modelPath.isBlank()) {
                continue;
            }
            Avatar avatar = AvatarManager.getAvatar(entity);
            if (avatar == null || avatar.luaRuntime == null || avatar.luaRuntime.action_wheel.currentPage == null) {
                continue;
            }
            UUID uuid = entity.getUUID();
            int attempts = ACTION_INFO_RETRIES.getOrDefault(uuid, 0);
            List<String> slots = describeActions(new NeoForge121Networking.ActionInfoRequestPayload(entity.getId(), uuid));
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
            PacketDistributor.sendToServer(new NeoForge121Networking.ActionInfoPayload(
                    uuid,
                    BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(),
                    modelPath,
                    slots
            ));
            LAST_ACTION_SIGNATURES.put(uuid, signature);
            ACTION_INFO_RETRIES.put(uuid, 0);
        }
    }

    private static CacheEntry createEntry(String modelPath) {
        CacheEntry entry = new CacheEntry();
        Path base = Minecraft.getInstance().gameDirectory.toPath().resolve("models").toAbsolutePath().normalize();
        Path root = base.resolve(modelPath).normalize();
        if (!root.startsWith(base) || root.equals(base)) {
            LOGGER.warn("Miderio model path is outside the models folder: {}", modelPath);
            entry.failed = true;
            return entry;
        }
        if (!Files.isDirectory(root)) {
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

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return false;
        }
        Entity entity = minecraft.level.getEntity(entityId);
        if (entity == null) {
            return false;
        }

        ((AssignedModelAccess) entity).miderio$setModelPath(pending.modelPath);
        if (pending.modelPath.isBlank()) {
            AvatarManager.loadEntityAvatar(entity, null);
            PENDING_MODEL_SYNCS.remove(entityId);
            ACTION_INFO_RETRIES.remove(entity.getUUID());
            LAST_ACTION_SIGNATURES.remove(entity.getUUID());
            return true;
        }

        CacheEntry entry = CACHE.computeIfAbsent(pending.modelPath, NeoForge121FiguraCompat::createEntry);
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
            entry.nbt = avatar.nbt.copy();
            LOGGER.info("Loaded Figura avatar NBT for '{}'", pending.modelPath);
        }

        AvatarManager.loadEntityAvatar(entity, entry.nbt.copy());
        LOGGER.info("Attached Figura avatar '{}' to entity {} ({})",
                pending.modelPath, entity.getDisplayName().getString(), entity.getUUID());
        PENDING_MODEL_SYNCS.remove(entityId);
        ACTION_INFO_RETRIES.put(entity.getUUID(), 0);
        LAST_ACTION_SIGNATURES.remove(entity.getUUID());
        return true;
    }

    private static boolean tryRunAction(NeoForge121Networking.ActionRunPayload payload) {
        if (Minecraft.getInstance().level == null) {
            return false;
        }

        Entity entity = Minecraft.getInstance().level.getEntity(payload.entityId());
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
            Object function = desired ? TOGGLE_FIELD.get(action) : UNTOGGLE_FIELD.get(action);
            if (function == null && !desired) {
                function = TOGGLE_FIELD.get(action);
            }
            if (function != null) {
                invokeAvatarRun(avatar, function, desired, action);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void invokeAvatarRun(Avatar avatar, Object function, boolean desired, Action action)
            throws ReflectiveOperationException {
        for (Method method : avatar.getClass().getMethods()) {
            if (!method.getName().equals("run") || method.getParameterCount() != 3) {
                continue;
            }
            method.invoke(avatar, function, avatar.tick, new Object[]{desired, action});
            return;
        }
    }

    private static Field field(String name) {
        try {
            Field field = Action.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to access Figura action field " + name, e);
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
        private CompoundTag nbt;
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
        private final NeoForge121Networking.ActionRunPayload payload;
        private int retries;

        private PendingActionRun(NeoForge121Networking.ActionRunPayload payload, int retries) {
            this.payload = payload;
            this.retries = retries;
        }
    }
}
