// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: passed on, never read here.
package net.minecraft.world.level.border;

public class WorldBorder {
}
