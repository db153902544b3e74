/*
 * Switches the members view between normal and edit mode and rebuilds the grid so that delete
 * icons appear or disappear.
 */
package com.brinotro.xdd.yuan.views.chatsetting;

final class EditToggleRunnable implements Runnable {
    final EditToggleListener toggle;

    EditToggleRunnable(EditToggleListener toggle)
    {
        this.toggle = toggle;
    }


    @Override
	public void run() {
        toggle.owner.editMode = !toggle.owner.editMode;
		toggle.owner.refresh();
	}
}
