/*
 * Works out where an over-the-shoulder camera sits around the player's eye, using the yaw,
 * distance and height fields on the shared FloatingPanels object. cameraTarget gives the spot with
 * nothing in the way. cameraGoal ray-casts to that spot, shortens it or pulls it into the eye, and
 * caches the answer for the frame in the goal fields on FloatingPanels. cameraPath eases the
 * camera toward a goal.
 */
package dev.mivanor.floatingpanels;

import dev.mivanor.floatingpanels.util.Ease;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class SpatialCamera {

	private final FloatingPanels fp;

	SpatialCamera(FloatingPanels fp) {
		this.fp = fp;
	}

	/**
	 * The shoulder offset grows with distance: a distance of 4 gives 0.35 + 0.48 = 0.83 blocks.
	 */
	float camSide() {
		return 0.35f + 0.12f * fp.spCamDist;
	}

	/**
	 * Horizontal unit vector for a yaw in degrees. Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
	 * right() is this vector turned a quarter, so yaw 0 gives (-1,0,0).
	 */
	static Vector3f fwd(float yawDeg) {
		double y = Math.toRadians(yawDeg);
		return new Vector3f((float) -Math.sin(y), 0f, (float) Math.cos(y));
	}

	static Vector3f right(float yawDeg) {
		double y = Math.toRadians(yawDeg);
		return new Vector3f((float) -Math.cos(y), 0f, (float) -Math.sin(y));
	}

	public Vec3 cameraTarget(Vec3 eye) {
		Vector3f f = fwd(fp.spYaw);
		Vector3f rt = right(fp.spYaw);
		double back = fp.spCamDist;
		double side = camSide();
		return eye.add(-f.x * back + rt.x * side,
		fp.spCamHeight,
		-f.z * back + rt.z * side);
	}

	public Vec3 cameraGoal(Vec3 eye) {
		// The cache is reused only for the same frame stamp, eye position and yaw.
		if (fp.goalPos != null && fp.goalStamp == fp.frameStamp
		&& eye.equals(fp.goalEye) && fp.goalYaw == fp.spYaw) {
			return fp.goalPos;
		}
		Vec3 target = cameraTarget(eye);
		boolean third = true;
		if (fp.mc.level != null && fp.mc.player != null) {
			BlockHitResult hit = fp.mc.level.clip(new ClipContext(eye, target,
				ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, fp.mc.player));
			if (hit.getType() != HitResult.Type.MISS) {
				Vec3 d = target.subtract(eye);
				double len = d.length();
				double free = hit.getLocation().distanceTo(eye) - 0.25;
				// The two limits keep the camera from flickering. A camera already behind the
				// player stays out until less than 0.8 blocks are free, while a collapsed one
				// needs 0.9 to come back out. Otherwise the camera stops 0.25 short of the hit: a
				// 4-block ray that hits at 2.0 ends 1.75 out.
				if (free < (fp.goalThird ? 0.8 : 0.9)) { target = eye; third = false; }
				else target = eye.add(d.scale(free / len));
			}
		}
		fp.goalEye = eye; fp.goalYaw = fp.spYaw; fp.goalPos = target;
		fp.goalThird = third; fp.goalStamp = fp.frameStamp;
		return target;
	}

	public Vec3 cameraPath(Vec3 from, Vec3 to, float k, Level level, Entity ent) {
		Vec3 d = to.subtract(from);
		Vector3f rt = right(fp.spYaw);
		double side = d.x * rt.x + d.z * rt.z;
		Vec3 sideV = new Vec3(rt.x * side, 0, rt.z * side);
		Vec3 upV = new Vec3(0, d.y, 0);
		Vec3 backV = d.subtract(sideV).subtract(upV);
		// Each part of the move has its own timing. The sideways part is eased over k/0.55, the
		// height over k/0.60, and the back part starts only at k=0.12.
		float eSide = Ease.sstep(k / 0.55f);
		float eUp = Ease.sstep(k / 0.60f);
		float eBack = Ease.sstep((k - 0.12f) / 0.88f);
		Vec3 pos = from.add(sideV.scale(eSide)).add(upV.scale(eUp)).add(backV.scale(eBack));
		if (level != null && k < 0.999f) {
			BlockHitResult hit = level.clip(new ClipContext(from, pos,
				ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, ent));
			if (hit.getType() != HitResult.Type.MISS) {
				// If the line to the curved point is blocked, the curve gives way to a straight
				// smoothstep blend; k=0.5 gives exactly halfway.
				pos = from.lerp(to, k * k * (3f - 2f * k));
			}
		}
		return pos;
	}

	public boolean cameraClearOfHead(Vec3 cam, Vec3 eye, Vec3 goal) {
		// The clearance needed is 0.6 of the goal distance, held between 0.5 and 1.5. A goal 4
		// blocks away needs 1.5.
		double need = Math.max(0.5, Math.min(1.5, goal.distanceTo(eye) * 0.6));
		return cam.distanceTo(eye) > need;
	}
}
