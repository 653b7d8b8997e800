// Stand-in for ProgressMenuItem's ProgressMenuItemHelper (progress.menu.item), which no registry
// serves. A plain stand-in: while in progress the menu item is disabled; subclasses add the rest.
package progress.menu.item;

import android.view.Menu;
import android.view.MenuItem;

public class ProgressMenuItemHelper {

    private final MenuItem item;

    public ProgressMenuItemHelper(Menu menu, int itemId) {
        item = menu.findItem(itemId);
    }

    public void startProgress() {
        if (item != null) {
            item.setEnabled(false);
        }
    }

    public void stopProgress() {
        if (item != null) {
            item.setEnabled(true);
        }
    }
}
