// Stand-in for the game's FilterMode (the game is not available here).
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    LINEAR
}
