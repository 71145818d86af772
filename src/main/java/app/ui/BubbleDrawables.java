/*
 * Supplies chat-bubble drawables. The constructor asks BubbleRenderer once for four nine-patches:
 * right-side ones in the messageBubbleMe color and left-side ones in the messageBubbleThem color,
 * each with and without a tail. The two public getters then pick one by the tail flag and wrap it.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

public class BubbleDrawables {
    private final Resources resources = VoxoxApp.getInstance().getApplicationContext().getResources();
    private final NinePatch noneLeftThemBubble;
    private final NinePatch leftThemBubble;
    private final NinePatch noneRightMeBubble;
    private final NinePatch rightMeBubble;

    /**
     * Each nine-patch is rendered here only once, so the color resources are read once per
     * BubbleDrawables instance.
     */
    public BubbleDrawables() {
        BubbleRenderer renderer = BubbleRenderer.INSTANCE;
        rightMeBubble = renderer.rightBubble(resources.getColor(R.color.messageBubbleMe));
        noneRightMeBubble = renderer.noneRightBubble(resources.getColor(R.color.messageBubbleMe));
        leftThemBubble = renderer.leftBubble(resources.getColor(R.color.messageBubbleThem));
        noneLeftThemBubble = renderer.noneLeftBubble(resources.getColor(R.color.messageBubbleThem));
    }

    private NinePatchDrawable leftThemDrawable() {
        return toDrawable(leftThemBubble);
    }

    private NinePatchDrawable noneLeftThemDrawable() {
        return toDrawable(noneLeftThemBubble);
    }

    private NinePatchDrawable rightMeDrawable() {
        return toDrawable(rightMeBubble);
    }

    private NinePatchDrawable noneRightMeDrawable() {
        return toDrawable(noneRightMeBubble);
    }

    /**
     * A new NinePatchDrawable is made on every call over the same cached NinePatch, so each caller
     * gets a drawable with its own bounds and state.
     */
    private NinePatchDrawable toDrawable(NinePatch np) {
        return new NinePatchDrawable(resources, np);
    }

    /**
     * Without a tail, the bubble bitmap is padded to the same width as the tailed one, so both
     * variants line up in a list.
     */
    public NinePatchDrawable getMyBubble(boolean withTail) {
        return withTail ? rightMeDrawable() : noneRightMeDrawable();
    }

    public NinePatchDrawable getThemBubble(boolean withTail) {
        return withTail ? leftThemDrawable() : noneLeftThemDrawable();
    }
}
