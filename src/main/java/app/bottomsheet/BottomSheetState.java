/*
 * Keeps a bottom sheet's expanded flag and an expanded component id, and saves both to a Bundle
 * and reads them back under fixed keys. When a restored state is expanded, g is called on the
 * parent CoordinatorLayout with this view, if the parent is one.
 */
package app.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class BottomSheetState {

    private final View view;
    private boolean expanded;
    private int expandedComponentId;

    public BottomSheetState (BottomSheetView bottomSheetView) {
        expanded = false;
        expandedComponentId = 0;
        // The cast assumes every BottomSheetView is also an Android View; otherwise construction
        // throws ClassCastException.
        view = (View)bottomSheetView;
    }

    private void notifyCoordinatorLayout () {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout)parent).g(view);
        }
    }

    public void restoreState (Bundle bundle) {
        expanded = bundle.getBoolean("expanded", false);
        expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);
        // Missing keys fall back to collapsed and id 0, and only an expanded restore reaches the
        // parent layout.
        if (expanded) {
            notifyCoordinatorLayout();
        }
    }

    public Bundle saveState () {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentId);
        return bundle;
    }

    public int getExpandedComponentId () {
        return expandedComponentId;
    }

    public boolean isExpanded () {
        return expanded;
    }

    public void setExpandedComponentId (int n) {
        expandedComponentId = n;
    }
}
