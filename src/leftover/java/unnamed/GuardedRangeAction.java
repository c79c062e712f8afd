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
        FeedNode _this = this.target;
        FeedConfig c = _this.current;
        int index = this.index;
        if (c != null && index < 0 && c.getNode().popImmediate()) {
            return false;
        }
        return _this.popState(nodes, queue, index, 1);
    }
}
