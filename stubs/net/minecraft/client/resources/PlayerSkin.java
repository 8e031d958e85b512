// Stand-in for Minecraft's PlayerSkin: the skin's model type.
package net.minecraft.client.resources;

public record PlayerSkin(Model model) {
    public enum Model {
        SLIM("slim"),
        WIDE("default");

        private final String id;

        Model(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }
}
