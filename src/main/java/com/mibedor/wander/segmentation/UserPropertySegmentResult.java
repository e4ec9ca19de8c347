/*
 * Carries the three outcomes of UserPropertySegmentManager.isUserTarget; each flag stays false
 * until that method sets it, and it sets target to show and not don't-show.
 */
package com.mibedor.wander.segmentation;

public class UserPropertySegmentResult {
    private boolean target;
    private boolean showSegment;
    private boolean dontShowSegment;

    public boolean isShowSegment() {
        return showSegment;
    }

    public void setShowSegment(boolean showSegment) {
        this.showSegment = showSegment;
    }

    public boolean isDontShowSegment() {
        return dontShowSegment;
    }

    public void setDontShowSegment(boolean dontShowSegment) {
        this.dontShowSegment = dontShowSegment;
    }

    public boolean isTarget() {
        return target;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }
}
