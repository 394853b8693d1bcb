// Stand-in for Minecraft 1.21.1: the shared behaviour of blocks and their properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public int lightEmission;
        public boolean hasCollision = true;
        public boolean replaceable;
        public boolean isAir;
        public boolean liquid;
        public boolean randomlyTicks;
        public boolean requiresCorrectToolForDrops;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0);
        }

        /**
         * One level for all states; Minecraft's takes a function of the state.
         */
        public Properties lightLevel(int light) {
            this.lightEmission = light;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /**
         * Also clears collision and sets replaceable; Minecraft's air() only marks air.
         */
        public Properties air() {
            this.isAir = true;
            this.hasCollision = false;
            this.replaceable = true;
            return this;
        }

        /**
         * Likewise sets replaceable and clears collision, which Minecraft's liquid() leaves alone.
         */
        public Properties liquid() {
            this.liquid = true;
            this.hasCollision = false;
            this.replaceable = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties randomTicks() {
            this.randomlyTicks = true;
            return this;
        }
    }
}
