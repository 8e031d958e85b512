/*
 * Package-private holder for the optional Figura compat object. The bridge's bootstrap sets it and
 * every bridge handler reads it; null means the bridge is disabled.
 */
package io.github.miderio.fabric121;

import io.github.miderio.fabric121.client.MiderioFiguraCompat;

final class MiderioFabricClientAccessor {
    private static MiderioFiguraCompat compat;

    private MiderioFabricClientAccessor() {
    }

    static MiderioFiguraCompat getCompat() {
        return compat;
    }

    static void setCompat(MiderioFiguraCompat compat) {
        MiderioFabricClientAccessor.compat = compat;
    }
}
