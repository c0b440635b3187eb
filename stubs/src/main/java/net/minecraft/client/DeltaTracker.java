package net.minecraft.client;

/** Stand-in for Minecraft's DeltaTracker: the game time that passed in a frame, in ticks. */
@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaTicks();
}
