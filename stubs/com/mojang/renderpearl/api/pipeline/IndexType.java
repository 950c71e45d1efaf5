// Stand-in for the game's IndexType (the game is not available here): the size of one index.
package com.mojang.renderpearl.api.pipeline;

public enum IndexType {
    SHORT(2),
    INT(4);

    public final int bytes;

    IndexType(int bytes) {
        this.bytes = bytes;
    }

    /** The smallest type that can address `vertexCount` vertices. */
    public static IndexType least(int vertexCount) {
        return vertexCount <= 0xFFFF ? SHORT : INT;
    }
}
