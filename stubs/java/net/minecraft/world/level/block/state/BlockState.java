// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block and its axis,
// the one property these blocks carry.
package net.minecraft.world.level.block.state;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public record BlockState(Block block, Direction.Axis axis) {
    public BlockState setValue(Object property, Object value) {
        if (!BlockStateProperties.HORIZONTAL_AXIS.equals(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " on " + block.name());
        }
        return new BlockState(block, (Direction.Axis) value);
    }
}
