// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the placed blocks between a
// minimum Y and a height.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final int minY;
    private final int height;

    public ServerLevel(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    public int getMinY() {
        return minY;
    }

    /** The highest buildable Y, inclusive. */
    public int getMaxY() {
        return minY + height - 1;
    }

    /** Refuses a position outside the build height; flags are not used here. */
    public boolean setBlock(BlockPos position, BlockState state, int flags) {
        if (position.getY() < getMinY() || position.getY() > getMaxY()) {
            return false;
        }
        blocks.remove(position);
        blocks.put(position, state);
        return true;
    }

    /** Null where nothing was placed. */
    public BlockState getBlockState(BlockPos position) {
        return blocks.get(position);
    }

    /** The placed blocks, in the order they were last set. */
    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }
}
