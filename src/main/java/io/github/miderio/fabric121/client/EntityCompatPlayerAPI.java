/*
 * Presents a living entity to Figura Lua scripts with the player-specific calls that a player
 * avatar expects, so such scripts can run on it. Only getModelType and getHeldItem read the
 * entity; every other method declared here returns a fixed value, such as 20 food, 5 saturation
 * and SURVIVAL, with skin, cape and fishing all false.
 */
package io.github.miderio.fabric121.client;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1068;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.figuramc.figura.lua.LuaWhitelist;
import org.figuramc.figura.lua.api.entity.LivingEntityAPI;
import org.figuramc.figura.lua.api.world.ItemStackAPI;

@LuaWhitelist
public class EntityCompatPlayerAPI extends LivingEntityAPI<class_1309> {
    public EntityCompatPlayerAPI(class_1309 entity) {
        super(entity);
    }

    @LuaWhitelist
    public int getFood() {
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
        // Looks up an entry keyed by the entity's UUID and upper-cases its name with Locale.US, so
        // the text does not shift under locales such as Turkish.
        return class_1068.method_4648(this.entity.method_5667()).comp_1629().method_52856().toUpperCase(Locale.US);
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
        // The part name is ignored, so every layer reports hidden.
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
        // Neither stack nor delta is read, so no item ever shows a cooldown.
        return 0f;
    }

    @Override
    public ItemStackAPI getHeldItem(boolean offhand) {
        // True selects method_6079 and false selects method_6047, and ItemStackAPI.verify wraps
        // either one.
        return ItemStackAPI.verify(offhand ? this.entity.method_6079() : this.entity.method_6047());
    }

    @Override
    public ItemStackAPI getItem(int index) {
        // Every index, including out-of-range ones, yields the same empty stack.
        return ItemStackAPI.verify(class_1799.field_8037);
    }
}
