/*
 * Inflates the vehicle-list layout and looks up each view once, so the screen reads typed fields
 * instead of calling findViewById again. Every lookup starts at the drawer root, so views in the
 * included menu resolve too.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennebex.oracarapp.R;

/**
 * View binding of R.layout.listado_coches (the vehicle list), written by hand.
 */
public final class ListadoCochesBinding {
    private final DrawerLayout root;
    /**
     * The same object as root, public so the screen can open and close the drawer.
     */
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    public final View menuButton;
    public final TextView titleText;
    public final TextView headerText;
    public final TextView subtitleText;
    public final TextView footerText;
    public final View messageContainer;
    public final TextView messageText;
    public final View hideMessageButton;
    public final ListView vehicleList;
    public final View emptyView;
    public final View addVehicleButton;
    /**
     * Wraps the menu panel so it is reached as drawerMenu.drawerContent.
     */
    public final DrawerMenu drawerMenu;

    /**
     * The included side-menu panel (R.layout.listado_coches_menu).
     */
    public static final class DrawerMenu {
        public final View drawerContent;

        private DrawerMenu(View drawerContent) {
            this.drawerContent = drawerContent;
        }
    }

    /**
     * Each field is null when the layout lacks that id; nothing here checks for it.
     */
    private ListadoCochesBinding(DrawerLayout root) {
        this.root = root;
        this.drawerLayout = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.menuButton = root.findViewById(R.id.menuButton);
        this.titleText = root.findViewById(R.id.titleText);
        this.headerText = root.findViewById(R.id.headerText);
        this.subtitleText = root.findViewById(R.id.subtitleText);
        this.footerText = root.findViewById(R.id.footerText);
        this.messageContainer = root.findViewById(R.id.messageContainer);
        this.messageText = root.findViewById(R.id.messageText);
        this.hideMessageButton = root.findViewById(R.id.hideMessageButton);
        this.vehicleList = root.findViewById(R.id.vehicleList);
        this.emptyView = root.findViewById(R.id.emptyView);
        this.addVehicleButton = root.findViewById(R.id.addVehicleButton);
        // Looked up from the whole tree, so drawerContent must be unique among all the layout's
        // ids.
        this.drawerMenu = new DrawerMenu(root.findViewById(R.id.drawerContent));
    }

    public static ListadoCochesBinding inflate(LayoutInflater inflater) {
        // Cast to DrawerLayout, so the layout's root must be one, or inflate throws
        // ClassCastException.
        return new ListadoCochesBinding((DrawerLayout) inflater.inflate(R.layout.listado_coches, null, false));
    }

    public DrawerLayout getRoot() {
        // Returns the same object as drawerLayout.
        return root;
    }
}
