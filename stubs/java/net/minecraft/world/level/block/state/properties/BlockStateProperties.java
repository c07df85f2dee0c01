// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /**
     * This is a plain string here; in Minecraft it is an EnumProperty of Direction.Axis.
     */
    public static final String HORIZONTAL_AXIS = "axis";

    private BlockStateProperties() {
    }
}
