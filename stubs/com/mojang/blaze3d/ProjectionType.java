// Stand-in for Minecraft's ProjectionType (the game is not available here).
package com.mojang.blaze3d;

public enum ProjectionType { PERSPECTIVE, ORTHOGRAPHIC }
