/*
 * Receives int-coded lock events and defines lock kinds plus a view contract that accepts such
 * listeners.
 */
package app.ui2;

public interface LockListener {

	void onLockEvent(int event);

	enum LockType {CALL, TOUCH_LOCK}

	interface LockView {
		void setOnLeftRightListener(LockListener lockListener);


		int getLayoutingWidth();

		int getLayoutingHeight();

		void resetState();

		void setTypeOfLock(LockType lockType);

		void setVisibility(int visibility);
	}
}
