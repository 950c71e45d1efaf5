// Stand-in for Minecraft's Level (the game is not available here): blocks, block entities and
// entities of a small world, day time, sky light and ray clipping. A client level and a server level
// can share one world's data (the stand-in runs both in one process).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    private static final class Data {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>();
        long dayTime = 1000;
    }

    private final Data data;
    private final boolean clientSide;

    public Level(boolean clientSide) {
        this.data = new Data();
        this.clientSide = clientSide;
    }

    /** A level over the same world as {@code shared} (e.g. the client's view of the server's level). */
    protected Level(Level shared, boolean clientSide) {
        this.data = shared.data;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    public BlockState getBlockState(BlockPos pos) {
        return data.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a block; a block with a block entity gets a new one. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        data.blockEntities.remove(pos);
        if (state.isAir()) data.blocks.remove(pos);
        else data.blocks.put(pos, state);
        BlockEntity be = state.getBlock().newBlockEntity();
        if (be != null) data.blockEntities.put(pos, be);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return data.blockEntities.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        if (!data.entities.contains(entity)) data.entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() {
        return List.copyOf(data.entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : data.entities)
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
        return out;
    }

    /** Advances the world by one tick: time and the block entities that work (furnaces...). */
    public void tick() {
        data.dayTime++;
        for (BlockEntity be : List.copyOf(data.blockEntities.values())) be.tick();
    }

    public void setDayTime(long t) {
        data.dayTime = t;
    }

    /** 0 at noon up to 11 at midnight, following the sun's height. */
    public int getSkyDarken() {
        double angle = ((data.dayTime % 24000) / 24000.0 - 0.25) * Math.PI * 2;
        double light = Math.max(0, Math.min(1, Math.cos(angle) * 2 + 0.5));
        return (int) Math.round((1 - light) * 11);
    }

    public boolean isDarkOutside() {
        return getSkyDarken() >= 4;
    }

    /** Sky light less the night's darkening (the stand-in world has no roofs and no glowing blocks). */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return 15 - getSkyDarken();
    }

    /** Walks the ray block by block; every non-air block is a full cube. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo(), d = b.subtract(a);
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dx = sx == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.x);
        double dy = sy == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.y);
        double dz = sz == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.z);
        double tx = sx == 0 ? dx : (sx > 0 ? x + 1 - a.x : a.x - x) * dx;
        double ty = sy == 0 ? dy : (sy > 0 ? y + 1 - a.y : a.y - y) * dy;
        double tz = sz == 0 ? dz : (sz > 0 ? z + 1 - a.z : a.z - z) * dz;
        double t = 0;
        while (t <= 1) {
            BlockPos p = new BlockPos(x, y, z);
            if (!getBlockState(p).isAir()) return new BlockHitResult(a.add(d.scale(t)), Direction.UP, p, false);
            if (tx <= ty && tx <= tz) {
                t = tx; tx += dx; x += sx;
            } else if (ty <= tz) {
                t = ty; ty += dy; y += sy;
            } else {
                t = tz; tz += dz; z += sz;
            }
        }
        return BlockHitResult.miss(b, BlockPos.containing(b));
    }
}
