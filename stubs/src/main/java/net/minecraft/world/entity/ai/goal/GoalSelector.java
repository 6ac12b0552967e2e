// Stand-in for Minecraft's GoalSelector: each tick it stops the goals that can't continue, starts those that can
// run (lower priority number first; goals sharing a flag exclude each other, goals without flags run beside them),
// then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        // This wrapper does not compare by goal as the game's does, so adding one goal twice keeps
        // two entries.
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        availableGoals.removeIf(wrapped -> {
            if (wrapped.getGoal() != goal) {
                return false;
            }
            if (wrapped.isRunning()) {
                wrapped.stop();
            }
            return true;
        });
        lockedFlags.values().removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public void tick() {
        List<WrappedGoal> goals = availableGoals.stream().sorted(Comparator.comparingInt(WrappedGoal::getPriority)).toList();
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.isRunning());
        for (WrappedGoal wrapped : goals) {
            // The game also skips goals whose flags are disabled. This stub has no disabled flags.
            if (!wrapped.isRunning() && canReplaceAll(wrapped) && wrapped.getGoal().canUse()) {
                for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                    WrappedGoal previous = lockedFlags.put(flag, wrapped);
                    if (previous != null && previous.isRunning()) {
                        previous.stop();
                    }
                }
                wrapped.start();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning()) {
                wrapped.getGoal().tick();
            }
        }
    }

    private boolean canReplaceAll(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal current = lockedFlags.get(flag);
            if (current != null && current.isRunning() && !current.canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }
}
