package com.belrorix.voxox.ui.calling;

import android.view.View;

/**
 * Any click on the attached view goes to the dialog's dismiss method.
 */
class ControlsClickForwarder implements View.OnClickListener {
    final CallResponseDialog responseDialog;

    ControlsClickForwarder(CallResponseDialog responseDialog) {
        this.responseDialog = responseDialog;
    }

    @Override
    public void onClick(View view) {
        responseDialog.dismiss();
    }
}
