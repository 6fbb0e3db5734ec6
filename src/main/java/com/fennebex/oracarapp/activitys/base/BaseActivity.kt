/*
 * Base activity that sets up the toolbar and drawer whenever any setContentView overload runs.
 * Each overload calls super first and then initBase. initBase calls
 * BaseActivityHelper.registerSteps, runs setLifeCycleObservers through executeFlow, and then
 * configures the toolbar and drawer. Views are looked up lazily by id, so a missing id yields null
 * and the matching setup step is skipped. drawerOpen decides what the back button and the menu
 * button do.
 */
package com.fennebex.oracarapp.activitys.base

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.percentlayout.widget.PercentRelativeLayout
import com.fennebex.oracarapp.R
import com.fennebex.oracarapp.util.DrawerMenuController
import com.fennebex.oracarapp.util.ScreenUtils
import com.orhanobut.logger.Logger

/**
 * Actividad base que, al fijar el layout, inicializa el menú lateral,
 * la barra superior y los observadores de ciclo de vida.
 */

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity(), BaseActivityContract {
    /**
     * by lazy caches the first lookup, so reading these views before a content view is set stores
     * null for good.
     */
    private val titleView: TextView? by lazy { findViewById(R.id.toolbar_title) }
    protected val menuButton: ImageView? by lazy { findViewById(R.id.imageViewBars) }
    protected val drawerLayout: DrawerLayout? by lazy { findViewById(R.id.drawer_layout) }
    private val contentLayout: PercentRelativeLayout? by lazy { findViewById(R.id.main_content) }
    protected var drawerOpen = false
    /**
     * Set only in setupDrawer, and only when both the content layout and the drawer layout are
     * found. Otherwise it stays null.
     */
    protected var drawerToggle: DrawerMenuController? = null
        private set

    protected val toolbar: Toolbar? by lazy { findViewById(R.id.toolbar) }

    open fun setLifeCycleObservers(){}

    /**
     * An override that does not call super skips the step registration, the toolbar setup and the
     * drawer setup.
     */
    open fun initBase() {
        BaseActivityContract.BaseActivityHelper.registerSteps(this)
        executeFlow(this::setLifeCycleObservers)
        setupToolbar()
        setupDrawer()
    }

    @CallSuper
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initBase()
    }

    /**
     * Returns whatever BaseActivityHelper.executeSafely returns for this activity and the
     * callback.
     */
    override fun executeFlow(callback: () -> Unit): Any? = BaseActivityContract.BaseActivityHelper.executeSafely(this, callback)

    @CallSuper
    override fun setContentView(view: View?) {
        super.setContentView(view)
        initBase()
    }

    @CallSuper
    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initBase()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This log line runs for every result, including ones that subclasses handle after calling
        // super.
        Logger.d("not handled activity result for request code: $requestCode")
    }

    override fun onBackPressed() {
        if (drawerOpen) {
            // The content layout is the view passed to closeDrawer. If it is null, nothing
            // happens, yet the back press is still consumed.
            contentLayout?.let { drawerLayout?.closeDrawer(it) }
        } else {
            super.onBackPressed()
        }
    }

    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        // drawerOpen is only updated once setListeners has added this listener; until then it
        // stays false.
        override fun onDrawerOpened(drawerView: View) { drawerOpen = true }
        override fun onDrawerClosed(drawerView: View) { drawerOpen = false }
        override fun onDrawerStateChanged(newState: Int) {}
    }

    /**
     * initBase does not call this. Until some caller runs it, the menu button has no click
     * handler.
     */
    override fun setListeners(){
        drawerLayout?.addDrawerListener(drawerListener)
        menuButton?.setOnClickListener { onMenuClicked(it) }
    }

    private fun onMenuClicked(sender: View) {
        contentLayout?.let { content ->
            if (drawerOpen) {
                drawerLayout?.closeDrawer(content)
            } else {
                drawerLayout?.openDrawer(content)
            }
        }
    }

    private fun setupDrawer() {
        drawerLayout?.let { layout ->
            ActionBarDrawerToggle(this, layout, R.string.open_drawer, R.string.close_drawer)
        }

        // The content view must be a direct child of the DrawerLayout, or this cast throws. A null
        // contentLayout just leaves params null. Example: on a 1080 px wide screen, the content
        // pane becomes 1080 px wide.
        val params = contentLayout?.layoutParams as DrawerLayout.LayoutParams?
        params?.width = ScreenUtils.getScreenWidth(this)
        contentLayout?.layoutParams = params

        if (contentLayout != null && drawerLayout != null) {
            drawerToggle = DrawerMenuController(this, contentLayout, drawerLayout)
        }
    }

    private fun setupToolbar() {
        toolbar?.title = ""
        // The title is cleared before the toolbar becomes the support action bar, so no activity
        // label shows.
        toolbar?.let { setSupportActionBar(it) }
    }

    /**
     * Empty default, so subclasses override only the contract steps they need.
     */
    override fun loadExternalData(){}

    override fun findViews(){}
}
