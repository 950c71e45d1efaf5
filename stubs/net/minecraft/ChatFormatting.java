// Stand-in for Minecraft's ChatFormatting (the game is not available here): the colours and
// formats a text style can take (only bold changes what the stand-in measures and records).
package net.minecraft;

public enum ChatFormatting { GRAY, YELLOW, BOLD }
