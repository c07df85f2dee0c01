// Stand-in for Minecraft's dedicated server start: it starts the mods through the Fabric Loader
// stand-in, then runs one portal trip: the search for an exit portal and, if none, its creation.
package net.minecraft.server;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.fabricmc.loader.Loader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.portal.PortalForcer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // An overworld's build height; the trip leads out of the Nether.
        ServerLevel level = new ServerLevel(-64, 384);
        BlockPos exit;
        Direction.Axis axis;
        try {
            exit = position(args[0] + "," + args[1] + "," + args[2]);
            axis = Direction.Axis.valueOf(args[3]);
            if (axis == Direction.Axis.Y) {
                throw new IllegalArgumentException("a portal stands on X or Z");
            }
            for (int i = 4; i < args.length; ++i) {
                level.setBlock(position(args[i]), Blocks.NETHER_PORTAL.defaultBlockState(), 18);
            }
        } catch (RuntimeException exception) {
            System.out.println("Usage: <exit x> <exit y> <exit z> <X|Z> [existing portal x,y,z ...]");
            return;
        }

        // The mod starts only after the portals given in args are placed, just before the search,
        // whereas a real server starts its mods before any world is loaded.
        Loader.runEntrypoints();

        Map<BlockPos, BlockState> before = new HashMap<>(level.blocks());
        PortalForcer forcer = new PortalForcer(level);
        Optional<BlockPos> found = forcer.findClosestPortalPosition(exit, false, new WorldBorder());
        if (found.isPresent()) {
            System.out.println("findClosestPortalPosition answered: " + found.get());
        } else {
            System.out.println("findClosestPortalPosition found none; createPortal answered: "
                    + forcer.createPortal(exit, axis).map(Object::toString).orElse("nothing"));
        }

        Map<Integer, StringBuilder> rows = new TreeMap<>(Comparator.reverseOrder());
        level.blocks().forEach((position, state) -> {
            if (!state.equals(before.get(position))) {
                rows.computeIfAbsent(position.getY(), y -> new StringBuilder("  y=" + y + ":"))
                        .append(state.block().equals(Blocks.OBSIDIAN) ? " O" : " P[" + state.axis() + "]")
                        .append('(').append(position.getX()).append(',').append(position.getZ()).append(')');
            }
        });
        System.out.println(rows.isEmpty() ? "No blocks placed." : "Blocks placed, top row first, as (x,z):");
        rows.values().forEach(System.out::println);
    }

    /** Reads "x,y,z"; anything else throws. */
    private static BlockPos position(String xyz) {
        String[] parts = xyz.split(",", 3);
        return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}
