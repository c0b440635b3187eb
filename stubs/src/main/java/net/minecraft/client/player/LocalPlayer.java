package net.minecraft.client.player;

/** Stand-in for Minecraft's LocalPlayer: present only while the client is in a world. */
public class LocalPlayer {
}
