/*
 * Holds the IVR menu list set by setIvrMenus; getIvrMenus returns that same list, or null before
 * any set.
 */
package app.models;

import app.domain.IvrMenu;
import java.util.List;
import responses.ApiCallback;

/**
 * The company's IVR menus (virtual receptionists).
 */
public class IvrMenuModel extends ApiCallback {

    private List<IvrMenu> ivrMenus;

    public void setIvrMenus(final List<IvrMenu> ivrMenus) {
        this.ivrMenus = ivrMenus;
    }

    public List<IvrMenu> getIvrMenus() {
        return ivrMenus;
    }
}
