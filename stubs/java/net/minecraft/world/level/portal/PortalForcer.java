// Stand-in for Minecraft's net.minecraft.world.level.portal.PortalForcer: the game's own portal
// search and creation, plainly, for the mod's mixin to hook.
package net.minecraft.world.level.portal;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.BlockUtil;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;

public class PortalForcer {
    private final ServerLevel level;

    public PortalForcer(ServerLevel level) {
        this.level = level;
    }

    /** The closest portal block within 16 blocks horizontally (128 when the flag is false), or empty. */
    public Optional<BlockPos> findClosestPortalPosition(BlockPos origin, boolean isNether, WorldBorder border) {
        int radius = isNether ? 16 : 128;
        return level.blocks().entrySet().stream()
                .filter(entry -> entry.getValue().block().equals(Blocks.NETHER_PORTAL))
                .map(Map.Entry::getKey)
                .filter(found -> Math.abs(found.getX() - origin.getX()) <= radius
                        && Math.abs(found.getZ() - origin.getZ()) <= radius)
                .min(Comparator.comparingLong(found -> distanceSquared(found, origin)));
    }

    /** Builds a 2x3 portal in a 4x5 obsidian frame at the same X/Z, with Y raised to at least 70. */
    public Optional<BlockUtil.FoundRectangle> createPortal(BlockPos position, Direction.Axis axis) {
        BlockPos corner = new BlockPos(position.getX(), Math.max(70, position.getY()), position.getZ());
        int stepX = axis == Direction.Axis.X ? 1 : 0;
        int stepZ = 1 - stepX;
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        for (int y = -1; y <= 3; ++y) {
            for (int i = -1; i <= 2; ++i) {
                boolean frame = y == -1 || y == 3 || i == -1 || i == 2;
                BlockPos target = new BlockPos(corner.getX() + stepX * i, corner.getY() + y, corner.getZ() + stepZ * i);
                if (!level.setBlock(target, frame ? Blocks.OBSIDIAN.defaultBlockState() : portal, 18)) {
                    return Optional.empty();
                }
            }
        }
        return Optional.of(new BlockUtil.FoundRectangle(corner, 2, 3));
    }

    private static long distanceSquared(BlockPos a, BlockPos b) {
        long x = a.getX() - b.getX();
        long y = a.getY() - b.getY();
        long z = a.getZ() - b.getZ();
        return x * x + y * y + z * z;
    }
}
