// Stand-in for Minecraft's flying path navigation: a path is a straight line of nodes through air. Where the line
// meets a solid block, a search through air round it, in a box around the mob and the target, gives the path; where
// none is found there, the path stops before the block (then it can't reach its target). moveTo walks the mob along
// it each tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
    private static final int SEARCH_MARGIN = 8;
    private static final int[][] NEIGHBOURS = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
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
                Path around = pathAround(mob.blockPosition(), target);
                return around != null ? around : nodes.isEmpty() ? null : new Path(nodes, false);
            }
            nodes.add(new Node(pos));
            last = pos;
        }
        return new Path(nodes, true);
    }

    /**
     * A breadth-first search from block to face-adjacent block through air, inside the box around both ends grown by
     * SEARCH_MARGIN; null when the target is solid or can't be reached there.
     */
    private Path pathAround(BlockPos start, BlockPos target) {
        if (level.getBlockState(target).isSolid()) {
            return null;
        }
        BlockPos min = new BlockPos(Math.min(start.getX(), target.getX()) - SEARCH_MARGIN,
                Math.min(start.getY(), target.getY()) - SEARCH_MARGIN, Math.min(start.getZ(), target.getZ()) - SEARCH_MARGIN);
        BlockPos max = new BlockPos(Math.max(start.getX(), target.getX()) + SEARCH_MARGIN,
                Math.max(start.getY(), target.getY()) + SEARCH_MARGIN, Math.max(start.getZ(), target.getZ()) + SEARCH_MARGIN);
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        cameFrom.put(start, start);
        open.add(start);
        while (!open.isEmpty()) {
            BlockPos pos = open.poll();
            if (pos.equals(target)) {
                LinkedList<Node> nodes = new LinkedList<>();
                for (BlockPos at = target; !at.equals(start); at = cameFrom.get(at)) {
                    nodes.addFirst(new Node(at));
                }
                nodes.addFirst(new Node(start));
                return new Path(nodes, true);
            }
            for (int[] step : NEIGHBOURS) {
                BlockPos next = new BlockPos(pos.getX() + step[0], pos.getY() + step[1], pos.getZ() + step[2]);
                boolean inside = next.getX() >= min.getX() && next.getX() <= max.getX() && next.getY() >= min.getY()
                        && next.getY() <= max.getY() && next.getZ() >= min.getZ() && next.getZ() <= max.getZ();
                if (inside && !cameFrom.containsKey(next) && !level.getBlockState(next).isSolid()) {
                    cameFrom.put(next, pos);
                    open.add(next);
                }
            }
        }
        return null;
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
