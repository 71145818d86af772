package com.belrorix.voxox.ui.calling;

import android.view.View;

/**
 * Any click on the attached view goes to the dialog's l2 method.
 */
class ControlsClickForwarder implements View.OnClickListener {
    final ResponseDialog responseDialog;

    ControlsClickForwarder(ResponseDialog responseDialog) {
        this.responseDialog = responseDialog;
    }

    @Override
    public void onClick(View view) {
        responseDialog.l2();
    }
}
