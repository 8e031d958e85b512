/*
 * Presents any living entity to Figura Lua scripts through a player-style API, so scripts calling
 * player-only methods still get answers. Most player stats come back as fixed values; only the
 * model type and the held items read the wrapped entity.
 */
package io.github.miderio.forge120.client;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.figuramc.figura.lua.LuaWhitelist;
import org.figuramc.figura.lua.api.entity.LivingEntityAPI;
import org.figuramc.figura.lua.api.world.ItemStackAPI;

@LuaWhitelist
public class EntityCompatPlayerAPI extends LivingEntityAPI<LivingEntity> {

    public EntityCompatPlayerAPI(LivingEntity entity) {
        super(entity);
    }

    @LuaWhitelist
    public int getFood() {
        // Every entity reports a full hunger bar of 20.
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
        // Derived from the entity's UUID, so the same entity always yields the same name;
        // Locale.US keeps upper-casing independent of the user's locale.
        return DefaultPlayerSkin.m_118629_(entity.m_20148_()).toUpperCase(Locale.US);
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
        // The part name is ignored; every layer reports hidden.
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
        // Unlike getItem, this reads the entity's real hand contents, off-hand when offhand is
        // true.
        return ItemStackAPI.verify(offhand ? entity.m_21206_() : entity.m_21205_());
    }

    @Override
    public ItemStackAPI getItem(int index) {
        // The index is ignored; every slot returns the same shared ItemStack constant.
        return ItemStackAPI.verify(ItemStack.f_41583_);
    }
}
