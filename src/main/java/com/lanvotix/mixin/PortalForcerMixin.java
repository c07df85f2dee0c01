/*
 * Changes Nether portal linking by hooking two PortalForcer methods. An existing portal found by
 * the search is discarded when it lies farther from the origin than the configured drift on any
 * axis. Portal creation is first tried as a 2x3 portal in an obsidian frame at the requested X/Z
 * and a clamped Y. That attempt reaches the level, block states and FoundRectangle through
 * reflection, trying several member names and signatures. Any failure returns empty or is caught,
 * which lets the original creation code run.
 */
package com.lanvotix.mixin;

import com.lanvotix.AccuratePortalsConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.BlockUtil;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.PortalForcer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PortalForcer.class, remap = false)
public abstract class PortalForcerMixin {
    /**
     * Runs after the search returns; require = 0 lets the mod load even when the target method is
     * not found.
     */
    @Inject(
            method = "findClosestPortalPosition",
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void accurateportals$rejectFarPortal(BlockPos origin, boolean exactPosition, WorldBorder worldBorder,
                                                 CallbackInfoReturnable<Optional<BlockPos>> callback) {
        Optional<BlockPos> result = callback.getReturnValue();
        // An empty or null result leaves nothing to filter.
        if (result == null || result.isEmpty()) {
            return;
        }

        BlockPos found = result.get();
        int deltaX = Math.abs(found.getX() - origin.getX());
        int deltaZ = Math.abs(found.getZ() - origin.getZ());
        int deltaY = Math.abs(found.getY() - origin.getY());

        int horizontalLimit = AccuratePortalsConfig.maxExistingHorizontalDrift();
        int verticalLimit = AccuratePortalsConfig.maxExistingVerticalDrift();

        // Each axis is checked on its own: with limits 1 and 4, a portal at dx 1, dz 0, dy 4 is
        // kept, but one at dx 2 is dropped and the caller sees an empty search.
        if (deltaX > horizontalLimit || deltaZ > horizontalLimit || deltaY > verticalLimit) {
            callback.setReturnValue(Optional.empty());
        }
    }

    /**
     * Runs before the original body; setting a return value cancels that body, so the original
     * runs only when no exact portal was built.
     */
    @Inject(
            method = "createPortal",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void accurateportals$createExactPortal(BlockPos position, Direction.Axis axis,
                                                   CallbackInfoReturnable<Optional<BlockUtil.FoundRectangle>> callback) {
        if (!AccuratePortalsConfig.forceExactCreation()) {
            return;
        }

        // Any throwable, including linkage errors from reflection, is logged here and not
        // propagated; with no return value set, the original method proceeds.
        try {
            Optional<BlockUtil.FoundRectangle> exact = accurateportals$tryCreate(position, axis);
            if (exact.isPresent()) {
                callback.setReturnValue(exact);
            }
        } catch (Throwable throwable) {
            System.err.println("[Accurate Portals] Exact placement failed; vanilla PortalForcer will be used: " + throwable);
        }
    }

    private Optional<BlockUtil.FoundRectangle> accurateportals$tryCreate(BlockPos position, Direction.Axis axis)
            throws Exception {
        ServerLevel level = accurateportals$getLevel();
        if (level == null) {
            return Optional.empty();
        }

        // Each height is read through whichever named method exists on the level; the fallbacks 0
        // and 256 apply only when neither name works.
        int minY = accurateportals$invokeInt(level, new String[]{"getMinY", "getMinBuildHeight"}, 0);
        int maxY = accurateportals$invokeInt(level, new String[]{"getMaxY", "getMaxBuildHeight"}, 256);
        // The bottom frame row sits at portalY - 1 and the top row at portalY + 3, so these bounds
        // keep the frame between minY and maxY - 1; with minY -64 and maxY 320, the base Y is held
        // to -63..316.
        int minimumY = minY + 1;
        int maximumY = maxY - 4;

        if (maximumY < minimumY) {
            return Optional.empty();
        }

        // In that range a request at Y 330 is lowered to 316 and one at -100 is raised to -63; X
        // and Z stay exact.
        int portalY = Math.max(minimumY, Math.min(maximumY, position.getY()));
        BlockPos base = new BlockPos(position.getX(), portalY, position.getZ());

        Object obsidian = accurateportals$defaultState("OBSIDIAN");
        Object portal = accurateportals$portalState(axis);
        if (obsidian == null || portal == null) {
            return Optional.empty();
        }

        // For axis X the frame runs along X, and for axis Z along Z; the other horizontal
        // coordinate stays fixed.
        int deltaX = axis == Direction.Axis.X ? 1 : 0;
        int deltaZ = axis == Direction.Axis.Z ? 1 : 0;

        // 4x5 frame of obsidian around a 2x3 portal interior
        for (int y = -1; y <= 3; ++y) {
            for (int i = -1; i <= 2; ++i) {
                BlockPos target = new BlockPos(base.getX() + deltaX * i, base.getY() + y, base.getZ() + deltaZ * i);
                // Edge positions get obsidian: of the 20 positions, the 6 with y 0..2 and i 0..1
                // hold portal blocks and the other 14 form the frame.
                boolean frame = y == -1 || y == 3 || i == -1 || i == 2;
                // The first failed placement ends the attempt with an empty result.
                if (!accurateportals$setBlock(level, target, frame ? obsidian : portal)) {
                    return Optional.empty();
                }
            }
        }

        // The rectangle's corner is base, the lowest interior block, and its size is the
        // interior's width 2 and height 3.
        BlockUtil.FoundRectangle rectangle = accurateportals$newFoundRectangle(base, 2, 3);
        return rectangle == null ? Optional.empty() : Optional.of(rectangle);
    }

    /**
     * Walks this object's class and each superclass, reading every declared field it can open, and
     * returns the first value that is a ServerLevel; fields that throw are skipped, and null means
     * none was found.
     */
    private ServerLevel accurateportals$getLevel() {
        Class<?> type = this.getClass();
        while (type != null) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    if (field.canAccess(this) || field.trySetAccessible()) {
                        Object value = field.get(this);
                        if (value instanceof ServerLevel level) {
                            return level;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                    // Try the next field.
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private static BlockUtil.FoundRectangle accurateportals$newFoundRectangle(BlockPos position, int width, int height) {
        try {
            for (Constructor<?> constructor : BlockUtil.FoundRectangle.class.getDeclaredConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                // Only a constructor taking a position-compatible type, an int and an int is used.
                if (parameters.length != 3
                        || !parameters[0].isAssignableFrom(position.getClass())
                        || parameters[1] != int.class
                        || parameters[2] != int.class) {
                    continue;
                }

                // Constructors that stay inaccessible are skipped instead of ending the search.
                if (!constructor.canAccess(null) && !constructor.trySetAccessible()) {
                    continue;
                }

                Object instance = constructor.newInstance(position, width, height);
                if (instance instanceof BlockUtil.FoundRectangle rectangle) {
                    return rectangle;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Callers treat null as failure.
        }
        return null;
    }

    /**
     * Calls each public no-argument method name in order and returns the first numeric result; a
     * missing method or a non-number moves on to the next name.
     */
    private static int accurateportals$invokeInt(Object target, String[] names, int fallback) {
        for (String name : names) {
            try {
                Object value = target.getClass().getMethod(name).invoke(target);
                if (value instanceof Number number) {
                    return number.intValue();
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Try the next method name.
            }
        }
        return fallback;
    }

    /**
     * Reads the named static field on Blocks and asks it for its default state; any failure yields
     * null, which makes tryCreate give up.
     */
    private static Object accurateportals$defaultState(String blockName) {
        try {
            Class<?> blocks = Class.forName("net.minecraft.world.level.block.Blocks");
            Object block = blocks.getField(blockName).get(null);
            return block.getClass().getMethod("defaultBlockState").invoke(block);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static Object accurateportals$portalState(Direction.Axis axis) {
        Object state = accurateportals$defaultState("NETHER_PORTAL");
        if (state == null) {
            return null;
        }

        Object property = null;
        try {
            // The axis property is read from BlockStateProperties first, and from the portal
            // block's own AXIS field second.
            Class<?> properties = Class.forName("net.minecraft.world.level.block.state.properties.BlockStateProperties");
            property = properties.getField("HORIZONTAL_AXIS").get(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Try the fallback below.
        }

        if (property == null) {
            try {
                Class<?> portal = Class.forName("net.minecraft.world.level.block.NetherPortalBlock");
                property = portal.getField("AXIS").get(null);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Without the property the default state is used.
            }
        }

        if (property != null) {
            // Each public two-argument setValue is tried with (property, axis), and the first
            // non-null result is returned.
            for (Method method : state.getClass().getMethods()) {
                if (!"setValue".equals(method.getName()) || method.getParameterCount() != 2) {
                    continue;
                }
                try {
                    Object updated = method.invoke(state, property, axis);
                    if (updated != null) {
                        return updated;
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                    // Try another setValue candidate.
                }
            }
        }

        // With no property or no working setValue, the portal blocks keep whatever axis the
        // default state has.
        return state;
    }

    /**
     * Uses the first three-argument setBlock that accepts this position and state. Flag 18 notifies
     * clients without shape updates, which break portal blocks in an unfinished frame. A non-Boolean
     * result counts as success; false comes only from a false return or from no usable candidate.
     */
    private static boolean accurateportals$setBlock(Object level, BlockPos position, Object state) {
        for (Method method : level.getClass().getMethods()) {
            if (!"setBlock".equals(method.getName()) || method.getParameterCount() != 3) {
                continue;
            }

            Class<?>[] parameters = method.getParameterTypes();
            if (!parameters[0].isAssignableFrom(position.getClass())
                    || parameters[2] != int.class
                    || !parameters[1].isInstance(state)) {
                continue;
            }

            try {
                Object result = method.invoke(level, position, state, 18);
                return !(result instanceof Boolean success) || success;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Try another candidate or fall back to vanilla.
            }
        }
        return false;
    }
}
