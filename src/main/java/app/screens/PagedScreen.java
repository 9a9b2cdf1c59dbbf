/*
 * Adds horizontal paging to a scrolling screen, where each page is one screen wide and page i sits
 * at panX = i * width. changePage clamps the index, sets targetPan and recomputes the bounds.
 * While no touch is held, snapToBounds eases panX toward targetPan. On touchUp, snapToPage turns a
 * fast horizontal swipe, or a drag past 40% of the width, into a page change.
 */
package app.screens;

import com.brarito.milelia.LayoutManager;

public abstract class PagedScreen extends ScrollableScreen {
    public int pageCount = 0, pageIndex;
    public float targetPan;

    @Override
    public boolean updateState(float delta) {
        snapToBounds(delta);
        return super.updateState(delta);
    }

    @Override
    public boolean snapToBounds(float delta) {
        boolean running = super.snapToBounds(delta);
        if (!pressed) {
            if (panX > targetPan) {
                // Moves at least scrollSpeed * delta per frame, or faster when the fling velocity
                // toward the target is larger, and never overshoots; for example, with panX 900,
                // target 800 and a step of 30, the next panX is 870.
                panX = Math.max(panX - (Math.max(scrollSpeed * delta, -velocityX)), targetPan);
                running = true;
            }
        }
        if (!pressed) {
            if (panX < targetPan) {
                panX = Math.min(panX + (Math.max(scrollSpeed * delta, velocityX)), targetPan);
                running = true;
            }
        }
        return running;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean ret = super.touchUp(x, y, pointer, button);
        snapToPage();
        return ret;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // Both X clamps keep targetPan inside the horizontal limits, so the edge snap never pulls
        // away from the page; moving between pages only happens through changePage.
        if (minPanY < 0) minPanY = 0;
        // Both X limits are pinned to targetPan, so the edge snap always pulls back to the current
        // page; moving between pages only happens through changePage.
        if (maxPanX > targetPan) maxPanX = targetPan;
        if (minPanX < targetPan) minPanX = targetPan;
    }

    public void snapToPage() {
            // Check for swipe
            if (!pressed && (velocityX < -LayoutManager.toMinPixels(0.005f) && Math.abs(velocityX) > Math.abs(velocityY * 2))) {
                changePage(-1);
            } else if (!pressed && (velocityX > LayoutManager.toMinPixels(0.005f) && Math.abs(velocityX) > Math.abs(velocityY * 2))) {
                changePage(1);
            } else if (!forwardingTap && panX - targetPan < -LayoutManager.getWidth() * 0.4f) {
                changePage(-1);
            } else if (!forwardingTap && panX - targetPan > LayoutManager.getWidth() * 0.4f) {
                changePage(1);
            }
    }

    public void changePage(int shift) {
        pageIndex += shift;
        // The index is clamped to the existing pages, so an arrow or swipe past either end leaves
        // the page unchanged.
        if (pageIndex < 0) pageIndex = 0;
        else if (pageIndex >= pageCount) pageIndex = pageCount - 1;
        targetPan = pageIndex * LayoutManager.getWidth();
        updateBounds();
    }
}
