// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a named block type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public record Block(String name) {
    public BlockState defaultBlockState() {
        return new BlockState(this, null);
    }
}
