// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the two blocks a portal uses.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block OBSIDIAN = new Block("obsidian");
    public static final Block NETHER_PORTAL = new Block("nether_portal");

    private Blocks() {
    }
}
