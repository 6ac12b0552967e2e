// Stand-in for Minecraft's flying path navigation: a path is a straight line of nodes through air that stops
// before a solid block (then it can't reach its target); moveTo walks the mob along it each tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double SAMPLE_STEP = 0.25;
    private final Mob mob;
    private final Level level;
    private Path path;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z));
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition());
    }

    private Path createPath(BlockPos target) {
        Vec3 from = mob.position();
        Vec3 to = new Vec3(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) / SAMPLE_STEP));
        List<Node> nodes = new ArrayList<>();
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(to.subtract(from).scale((double) i / steps)));
            if (pos.equals(last)) {
                continue;
            }
            if (level.getBlockState(pos).isSolid()) {
                return nodes.isEmpty() ? null : new Path(nodes, false);
            }
            nodes.add(new Node(pos));
            last = pos;
        }
        return new Path(nodes, true);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    private boolean moveTo(Path newPath, double speed) {
        path = newPath;
        speedModifier = speed;
        return path != null;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    /**
     * Moves the mob along the path by the call's speed times its movement speed; the node of the block the mob is
     * in is passed, unless it is the last.
     */
    public void tick() {
        double step = isDone() ? 0.0 : speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        while (step > 0.0 && !isDone()) {
            Node next = path.getNextNode();
            if (next != path.getEndNode() && mob.blockPosition().equals(new BlockPos(next.x, next.y, next.z))) {
                path.advance();
                continue;
            }
            Vec3 offset = new Vec3(next.x + 0.5, next.y, next.z + 0.5).subtract(mob.position());
            double distance = Math.min(offset.length(), step);
            Vec3 moved = mob.position().add(offset.normalize().scale(distance));
            mob.setPos(moved.x, moved.y, moved.z);
            step -= distance;
            if (step > 0.0) {
                path.advance();
            }
        }
    }
}
