/*
 * Checks the mod's hooks on PortalForcer. Search results that lie beyond the configured drift are
 * expected to disappear, and new portals are expected at the exact requested position. Each case
 * loads settings through AccuratePortalsTest.loadSettings first, then builds a fresh ServerLevel
 * with build height -64 to 319 and calls PortalForcer directly. Passing false to
 * findClosestPortalPosition gives PortalForcer's own search a radius of 128, so an empty answer
 * for a portal two blocks away comes from the hook.
 */
package com.lanvotix.mixin;

import static com.lanvotix.AccuratePortalsTest.loadSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.BlockUtil;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.PortalForcer;

import org.junit.jupiter.api.Test;

/** The loader stand-in's agent has Mixin apply the mod's hooks to PortalForcer. */
class PortalForcerMixinTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private static Optional<BlockPos> findWithPortalAt(BlockPos existing) {
        ServerLevel level = new ServerLevel(-64, 384);
        // Flag 3 lacks 16, so setBlock runs its break pass, but that pass checks only touching
        // blocks and the level is empty, so the lone portal block stays.
        level.setBlock(existing, Blocks.NETHER_PORTAL.defaultBlockState(), 3);
        return new PortalForcer(level).findClosestPortalPosition(ORIGIN, false, new WorldBorder());
    }

    @Test
    void existingPortalsBeyondTheDriftLimitsAreDropped() throws IOException {
        loadSettings("max-existing-horizontal-drift=1\nmax-existing-vertical-drift=4\n");
        // This position sits exactly at both limits: 1 block off on X and Z, and 4 blocks up.
        BlockPos near = new BlockPos(1, 68, -1);
        assertEquals(Optional.of(near), findWithPortalAt(near));
        assertEquals(Optional.empty(), findWithPortalAt(new BlockPos(2, 64, 0)));

        loadSettings("max-existing-vertical-drift=0\n");
        // With a vertical drift of 0, a portal only one block above the origin is expected to be
        // dropped.
        assertEquals(Optional.empty(), findWithPortalAt(new BlockPos(0, 65, 0)));
    }

    @Test
    void newExitsAreBuiltAtTheExactPosition() throws IOException {
        loadSettings("force-exact-creation=true\n");
        assertFrame(new BlockPos(100, 64, -20), Direction.Axis.X, new BlockPos(100, 64, -20));
        assertFrame(new BlockPos(-7, 30, 5), Direction.Axis.Z, new BlockPos(-7, 30, 5));
        // Build height -64 to 319; the frame spans the corner's Y - 1 to Y + 3.
        assertFrame(new BlockPos(3, 400, 3), Direction.Axis.X, new BlockPos(3, 315, 3));
        assertFrame(new BlockPos(3, -100, 3), Direction.Axis.X, new BlockPos(3, -63, 3));

        loadSettings("force-exact-creation=false\n");
        // With exact creation off, PortalForcer's own rule raises Y 64 to at least 70.
        assertFrame(new BlockPos(100, 64, -20), Direction.Axis.X, new BlockPos(100, 70, -20));
    }

    private static void assertFrame(BlockPos position, Direction.Axis axis, BlockPos corner) {
        ServerLevel level = new ServerLevel(-64, 384);
        BlockUtil.FoundRectangle rectangle = new PortalForcer(level).createPortal(position, axis).orElseThrow();
        assertEquals(new BlockUtil.FoundRectangle(corner, 2, 3), rectangle);

        // Axis X walks the frame along X and axis Z walks it along Z, the same stepping that
        // createPortal uses.
        int stepX = axis == Direction.Axis.X ? 1 : 0;
        for (int y = -1; y <= 3; ++y) {
            for (int i = -1; i <= 2; ++i) {
                boolean frame = y == -1 || y == 3 || i == -1 || i == 2;
                BlockState expected = frame ? Blocks.OBSIDIAN.defaultBlockState() : new BlockState(Blocks.NETHER_PORTAL, axis);
                BlockPos target = new BlockPos(corner.getX() + stepX * i, corner.getY() + y, corner.getZ() + (1 - stepX) * i);
                assertEquals(expected, level.getBlockState(target), target.toString());
            }
        }
        // A 4 by 5 frame holds 20 blocks, so this count shows that nothing was placed outside the
        // frame.
        assertEquals(20, level.blocks().size());
    }
}
