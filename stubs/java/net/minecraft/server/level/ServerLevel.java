// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the placed blocks between a
// minimum Y and a height.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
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

    /** Refuses Y out of build height. Without flag 16, a portal beside it breaks unless four blocks touch it. */
    public boolean setBlock(BlockPos position, BlockState state, int flags) {
        if (position.getY() < getMinY() || position.getY() > getMaxY()) {
            return false;
        }
        blocks.remove(position);
        blocks.put(position, state);
        if ((flags & 16) == 0) {
            blocks.keySet().removeIf(near -> touch(near, position)
                    && blocks.get(near).block().equals(Blocks.NETHER_PORTAL)
                    && blocks.keySet().stream().filter(side -> touch(side, near)).count() < 4);
        }
        return true;
    }

    private static boolean touch(BlockPos a, BlockPos b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ()) == 1;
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
