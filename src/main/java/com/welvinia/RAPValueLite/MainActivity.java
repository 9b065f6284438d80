/*
 * Hosts a navigation drawer and one content area where a single fragment is shown at a time under
 * the tag "MyFrag". onCreate wires the toolbar and a custom menu icon that opens and closes the
 * drawer, then loads CalcFragment into content_frame. Picking a drawer item replaces whatever
 * fragment holds that tag and sets the matching toolbar title. The drawer, toggle, toolbar and
 * navigation views live in static fields and are reassigned each time onCreate runs. Back closes
 * an open drawer before it leaves the screen.
 */
package com.welvinia.RAPValueLite;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static DrawerLayout drawer;
    public static ActionBarDrawerToggle toggle;
    public static TextView toolbarText;

    public static NavigationView navigationView;
    public static Toolbar toolbar;
    public static Drawable Menudrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbarText = findViewById(R.id.toolbar_text);
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // With the drawer indicator off, the toolbar shows the home-as-up icon set below, so taps
        // go to the click listener set here rather than to the toggle's own handling.
        toggle.setDrawerIndicatorEnabled(false);

        toggle.setDrawerSlideAnimationEnabled(true);
        Menudrawable = getResources().getDrawable(R.drawable.side_menu);
        toggle.setHomeAsUpIndicator(Menudrawable);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is only partly slid out, so a tap
                // during a slide closes it.
                if (drawer.isDrawerVisible(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
            }
        });


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new CalcFragment();
        toolbarText.setText(R.string.title_activity_main);
        // The "MyFrag" tag is how onNavigationItemSelected finds the current fragment, and every
        // later replacement reuses it.
        fragmentTransaction.replace(R.id.content_frame,fragment,"MyFrag");
        fragmentTransaction.commit();

    }


    @Override
    public void onBackPressed() {
        // This local drawer shadows the static field and is looked up again by id.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        } else {
            // Any other item first runs onBackPressed, which closes the drawer or leaves the
            // screen, and then defers to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;
        // This relies on a fragment tagged "MyFrag" already being added, which onCreate does at
        // start.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("MyFrag");

        if (id == R.id.nav_calc) {
            fragment = new CalcFragment();
            toolbarText.setText(R.string.title_activity_main);

        } else if (id == R.id.nav_stone_search) {
            fragment = new StoneSearchFragment();
            toolbarText.setText(R.string.title_activity_stonesearch);

        } else if (id == R.id.nav_settings) {
            fragment = new SettingsFragment();
            toolbarText.setText(R.string.title_activity_settings);

        }else if (id==R.id.nav_giareport){
            fragment = new GIAReportCheckFragment();
            toolbarText.setText(R.string.title_activity_giareport);

        }else if (id == R.id.nav_aboutus) {
            fragment = new AboutUsFragment();
            toolbarText.setText(R.string.title_activity_aboutus);
        }

        if(fragment!=null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Replacing into currentFragment.getId() puts the new fragment in the same container,
            // because a fragment added to a container takes that container's id.
            fragmentTransaction.replace(currentFragment.getId(), fragment, "MyFrag");
            fragmentTransaction.commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false means the NavigationView does not mark the item as selected.
        return false;
    }
}
