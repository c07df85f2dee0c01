// Stand-in for Minecraft's net.minecraft.util.BlockUtil: only its nested FoundRectangle is used.
package net.minecraft.util;

import net.minecraft.core.BlockPos;

public final class BlockUtil {
    private BlockUtil() {
    }

    /** A portal's interior: its lowest corner and its width and height. */
    public record FoundRectangle(BlockPos minCorner, int axis1Size, int axis2Size) {
    }
}
