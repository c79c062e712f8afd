/*
 * A RangeCondition that delegates collect to its FeedNode's popState with the stored index and a
 * count of 1; with a negative index it returns false instead when the node's current config
 * reports popImmediate.
 */
package unnamed;

import java.util.ArrayList;

public final class GuardedRangeAction implements RangeCondition {
    public final FeedNode target;
    public final int index;

    public GuardedRangeAction(FeedNode target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public final boolean collect(ArrayList nodes, ArrayList queue) {
        FeedNode node = this.target;
        FeedConfig config = node.current;
        int index = this.index;
        if (config != null && index < 0 && config.getNode().popImmediate()) {
            return false;
        }
        return node.popState(nodes, queue, index, 1);
    }
}
