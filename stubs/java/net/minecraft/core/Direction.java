// Stand-in for Minecraft's net.minecraft.core.Direction: only its nested Axis is used.
package net.minecraft.core;

public final class Direction {
    private Direction() {
    }

    public enum Axis { X, Y, Z }
}
