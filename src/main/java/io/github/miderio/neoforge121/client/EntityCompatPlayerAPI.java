/*
 * Gives Figura Lua scripts the player-only getters for any living entity, so scripts written for
 * players still run on other mobs. Food, saturation, experience, gamemode and the cape, skin and
 * fishing flags all return fixed values. The model type is the only value here derived from the
 * entity itself, through its UUID. Held items come from the entity's real hands, while slot
 * lookups by index always report an empty stack.
 */
package io.github.miderio.neoforge121.client;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.figuramc.figura.lua.LuaWhitelist;
import org.figuramc.figura.lua.api.entity.LivingEntityAPI;
import org.figuramc.figura.lua.api.world.ItemStackAPI;

/**
 * Lightweight stand-in for Figura's player API on non-player entities, returning fixed
 * defaults for player-only values such as XP and food.
 */
@LuaWhitelist
public class EntityCompatPlayerAPI extends LivingEntityAPI<LivingEntity> {
    /**
     * Works for any living entity, because it only reads state that every living entity exposes.
     */
    public EntityCompatPlayerAPI(LivingEntity entity) {
        super(entity);
    }

    @LuaWhitelist
    public int getFood() {
        // 20 is a full food bar, and the saturation below is a constant, so scripts never see
        // hunger change.
        return 20;
    }

    @LuaWhitelist
    public float getSaturation() {
        return 5f;
    }

    @LuaWhitelist
    public float getExhaustion() {
        return 0f;
    }

    @LuaWhitelist
    public float getExperienceProgress() {
        return 0f;
    }

    @LuaWhitelist
    public int getExperienceForNextLevel() {
        return 0;
    }

    @LuaWhitelist
    public int getExperienceLevel() {
        return 0;
    }

    @LuaWhitelist
    public String getModelType() {
        // The default skin is picked from the entity's UUID, so the same entity always gets the
        // same model type. Using Locale.US keeps the uppercase id the same on every system locale.
        return DefaultPlayerSkin.get(entity.getUUID()).model().id().toUpperCase(Locale.US);
    }

    @LuaWhitelist
    public String getGamemode() {
        return "SURVIVAL";
    }

    @LuaWhitelist
    public boolean hasCape() {
        return false;
    }

    @LuaWhitelist
    public boolean hasSkin() {
        return false;
    }

    @LuaWhitelist
    public boolean isSkinLayerVisible(String part) {
        return false;
    }

    @LuaWhitelist
    public boolean isFishing() {
        return false;
    }

    @LuaWhitelist
    public float getChargedAttackDelay() {
        return 0f;
    }

    @LuaWhitelist
    public Object getShoulderEntity(boolean right) {
        // Null reaches Lua as nil, meaning no shoulder entity.
        return null;
    }

    @LuaWhitelist
    public Map<String, Object> getTeamInfo() {
        return Collections.emptyMap();
    }

    @LuaWhitelist
    public float getCooldownPercent(ItemStackAPI stack, Float delta) {
        return 0f;
    }

    @Override
    public ItemStackAPI getHeldItem(boolean offhand) {
        // True reads the offhand and false reads the main hand.
        return ItemStackAPI.verify(offhand ? entity.getOffhandItem() : entity.getMainHandItem());
    }

    @Override
    public ItemStackAPI getItem(int index) {
        // Any index, even a negative or too-large one, yields an empty stack instead of an error.
        return ItemStackAPI.verify(ItemStack.EMPTY);
    }
}
