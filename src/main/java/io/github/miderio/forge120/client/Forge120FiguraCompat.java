package io.github.miderio.forge120.client;

import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.core.network.ActionRunPayload;
import io.github.miderio.core.network.ModelSyncPayload;
import io.github.miderio.forge120.MiderioForge120;
import io.github.miderio.forge120.Forge120Client;
import io.github.miderio.forge120.Forge120Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.figuramc.figura.FiguraMod;
import org.figuramc.figura.avatar.Avatar;
import org.figuramc.figura.avatar.AvatarManager;
import org.figuramc.figura.avatar.UserData;
import org.figuramc.figura.avatar.local.LocalAvatarLoader;
import org.figuramc.figura.lua.api.action_wheel.Action;
import org.figuramc.figura.lua.api.action_wheel.Page;

public final class Forge120FiguraCompat implements MiderioFiguraCompat {
    private static final Map<String, CacheEntry> CACHE = new HashMap<>();
    private static final Map<Integer, PendingModelSync> PENDING_MODEL_SYNCS = new ConcurrentHashMap<>();
    private static final List<PendingActionRun> PENDING_ACTION_RUNS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Integer> ACTION_INFO_RETRIES = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_ACTION_SIGNATURES = new ConcurrentHashMap<>();
    private static final Set<UUID> RENDER_READY_LOGGED = ConcurrentHashMap.newKeySet();

    private static final Field TOGGLE_FIELD = field("toggle");
    private static final Field UNTOGGLE_FIELD = field("untoggle");

    @Override
    public void onModelSync(ModelSyncPayload payload) {
        MiderioForge120.LOGGER.info("Queueing model sync for entityId={}, path='{}'", payload.entityId(), payload.modelPath());
        PENDING_MODEL_SYNCS.put(payload.entityId(), new PendingModelSync(payload.modelPath()));
        CACHE.computeIfPresent(payload.modelPath(), (path, entry) -> entry.failed ? null : entry);
        tryApplyModelSync(payload.entityId());
    }

    @Override
    public void onActionRun(ActionRunPayload payload) {
        if (!tryRunAction(payload)) {
            MiderioForge120.LOGGER.info("Deferring action run for entityId={}, slot={}, type={}", payload.entityId(), payload.slot(), payload.type());
            PENDING_ACTION_RUNS.add(new PendingActionRun(payload, 100));
        }
    }

    @Override
    public void tick() {
        if (Minecraft.m_91087_().f_91073_ == null) {
            clearTransientState();
            return;
        }

        for (Integer entityId : new ArrayList<>(PENDING_MODEL_SYNCS.keySet())) {
            PendingModelSync pending = PENDING_MODEL_SYNCS.get(entityId);
            if (pending == null) {
                continue;
            }

            if (!tryApplyModelSync(entityId) && --pending.retries <= 0) {
                MiderioForge120.LOGGER.warn("Dropping pending model sync for entityId={} after retries exhausted", entityId);
                PENDING_MODEL_SYNCS.remove(entityId);
            }
        }

        for (PendingActionRun pending : PENDING_ACTION_RUNS) {
            if (tryRunAction(pending.payload)) {
                PENDING_ACTION_RUNS.remove(pending);
            } else if (--pending.retries <= 0) {
                MiderioForge120.LOGGER.warn("Dropping pending action run for entityId={} after retries exhausted", pending.payload.entityId());
                PENDING_ACTION_RUNS.remove(pending);
            }
        }

        for (Entity entity : Minecraft.m_91087_().f_91073_.m_104735_()) {
            String modelPath = Forge120Platform.getAssignedModel(entity);
            if (modelPath == null || modelPath.isBlank()) {
                continue;
            }

            Avatar avatar = AvatarManager.getAvatar(entity);
            if (avatar == null) {
                continue;
            }

            if (RENDER_READY_LOGGED.add(entity.m_20148_())) {
                MiderioForge120.LOGGER.info(
                        "Render bridge sees Figura avatar on entity {} ({}) with model '{}'",
                        entity.m_5446_().getString(),
                        entity.m_20148_(),
                        modelPath
                );
            }

            if (avatar.luaRuntime == null || avatar.luaRuntime.action_wheel.currentPage == null) {
                continue;
            }

            UUID uuid = entity.m_20148_();
            int attempts = ACTION_INFO_RETRIES.getOrDefault(uuid, 0);
            List<String> slots = describeActions(entity.m_19879_(), entity.m_20148_());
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

            MiderioForge120.LOGGER.info("Publishing action info for entity {} ({})", entity.m_5446_().getString(), entity.m_20148_());
            Forge120Client.onActionInfoRequest(entity.m_19879_(), entity.m_20148_());
            LAST_ACTION_SIGNATURES.put(uuid, signature);
            ACTION_INFO_RETRIES.put(uuid, 0);
        }
    }

    @Override
    public List<String> describeActions(int entityId, UUID entityUuid) {
        if (Minecraft.m_91087_().f_91073_ == null) {
            return List.of();
        }

        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity == null || !entity.m_20148_().equals(entityUuid)) {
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

    private static CacheEntry createEntry(String modelPath) {
        CacheEntry entry = new CacheEntry();

        Path root = resolveModelRoot(modelPath);
        if (root == null || !Files.isDirectory(root)) {
            MiderioForge120.LOGGER.warn(
                    "Miderio model path '{}' is missing on client. Checked Figura/models and game/models roots.",
                    modelPath
            );
            entry.failed = true;
            return entry;
        }

        MiderioForge120.LOGGER.info("Found model folder for '{}': {}", modelPath, root);
        entry.userData = new UserData(UUID.nameUUIDFromBytes(modelPath.getBytes(StandardCharsets.UTF_8)));
        LocalAvatarLoader.loadAvatar(root, entry.userData);
        MiderioForge120.LOGGER.info("Triggered Figura local avatar load for '{}'", modelPath);
        return entry;
    }

    private static Path resolveModelRoot(String modelPath) {
        List<Path> bases = List.of(
                FiguraMod.getFiguraDirectory().resolve("models"),
                FiguraMod.getFiguraDirectory().resolve("avatars"),
                Minecraft.m_91087_().f_91069_.toPath().resolve("figura").resolve("models"),
                Minecraft.m_91087_().f_91069_.toPath().resolve("figura").resolve("avatars"),
                Minecraft.m_91087_().f_91069_.toPath().resolve("models")
        );

        for (Path base : bases) {
            Path candidate = resolveInside(base, modelPath);
            if (candidate != null && Files.isDirectory(candidate)) {
                return candidate;
            }
        }

        return null;
    }

    private static Path resolveInside(Path base, String modelPath) {
        try {
            Path normalizedBase = base.toAbsolutePath().normalize();
            Path candidate = normalizedBase.resolve(modelPath).normalize();
            if (!candidate.startsWith(normalizedBase) || candidate.equals(normalizedBase)) {
                return null;
            }
            return candidate;
        } catch (java.nio.file.InvalidPathException e) {
            return null;
        }
    }

    private static boolean tryApplyModelSync(int entityId) {
        PendingModelSync pending = PENDING_MODEL_SYNCS.get(entityId);
        if (pending == null) {
            return true;
        }

        if (Minecraft.m_91087_().f_91073_ == null) {
            return false;
        }

        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity == null) {
            return false;
        }

        if (pending.modelPath.isBlank()) {
            MiderioForge120.LOGGER.info("Clearing client-side avatar for entity {} ({})", entity.m_5446_().getString(), entity.m_20148_());
            ((AssignedModelAccess) entity).miderio$setModelPath("");
            AvatarManager.loadEntityAvatar(entity, null);
            PENDING_MODEL_SYNCS.remove(entityId);
            ACTION_INFO_RETRIES.remove(entity.m_20148_());
            LAST_ACTION_SIGNATURES.remove(entity.m_20148_());
            RENDER_READY_LOGGED.remove(entity.m_20148_());
            return true;
        }

        ((AssignedModelAccess) entity).miderio$setModelPath(pending.modelPath);

        CacheEntry entry = CACHE.computeIfAbsent(pending.modelPath, Forge120FiguraCompat::createEntry);
        if (entry.failed) {
            return false;
        }

        if (entry.nbt == null) {
            if (entry.userData == null) {
                return false;
            }

            Avatar sourceAvatar = entry.userData.getMainAvatar();
            if (sourceAvatar == null || sourceAvatar.nbt == null) {
                return false;
            }

            entry.nbt = sourceAvatar.nbt.m_6426_();
            MiderioForge120.LOGGER.info("Loaded Figura avatar NBT for '{}'", pending.modelPath);
        }

        AvatarManager.loadEntityAvatar(entity, entry.nbt.m_6426_());
        MiderioForge120.LOGGER.info("Attached Figura avatar '{}' to entity {} ({})", pending.modelPath, entity.m_5446_().getString(), entity.m_20148_());
        PENDING_MODEL_SYNCS.remove(entityId);
        ACTION_INFO_RETRIES.put(entity.m_20148_(), 0);
        LAST_ACTION_SIGNATURES.remove(entity.m_20148_());
        return true;
    }

    private static boolean tryRunAction(ActionRunPayload payload) {
        if (Minecraft.m_91087_().f_91073_ == null) {
            return false;
        }

        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(payload.entityId());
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

        if (payload.type() == ActionInvocationType.LEFT) {
            action.execute(avatar, false);
        } else if (payload.type() == ActionInvocationType.RIGHT) {
            action.execute(avatar, true);
        } else if (payload.hasToggleValue()) {
            applyToggle(avatar, action, payload.toggleValue());
        }

        MiderioForge120.LOGGER.info("Executed action on entity {} (slot={}, type={})", entity.m_20148_(), payload.slot(), payload.type());
        return true;
    }

    private static void applyToggle(Avatar avatar, Action action, boolean desired) {
        if (action.isToggled() == desired) {
            return;
        }

        action.setToggled(desired);
        try {
            // Untoggling falls back to the toggle function when no untoggle function is set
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

    // Calls the avatar's run(function, tick, args...) reflectively; the Lua arguments go in as one varargs array
    private static void invokeAvatarRun(Avatar avatar, Object function, boolean desired, Action action) throws ReflectiveOperationException {
        for (Method method : avatar.getClass().getMethods()) {
            if (method.getName().equals("run") && method.getParameterCount() == 3) {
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to access Figura action field " + name, e);
        }
    }

    private static void clearTransientState() {
        PENDING_MODEL_SYNCS.clear();
        PENDING_ACTION_RUNS.clear();
        ACTION_INFO_RETRIES.clear();
        LAST_ACTION_SIGNATURES.clear();
        RENDER_READY_LOGGED.clear();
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
        private final ActionRunPayload payload;
        private int retries;

        private PendingActionRun(ActionRunPayload payload, int retries) {
            this.payload = payload;
            this.retries = retries;
        }
    }
}
