/*
 * DashboardActivity is the app's main screen. It combines a toolbar, a side drawer, a bottom
 * navigation bar that swaps fragments into frameLayout, and an ad banner. onCreate wires these
 * together in a set order, and the bottom-bar listener must be attached before Home is selected at
 * the end. Each bottom tap goes through mOnNavigationItemSelectedListener, which trims the back
 * stack and replaces the fragment through initFragment. Back first closes an open drawer and
 * otherwise asks before leaving once one or no back-stack entries remain.
 */
package com.melveno.Activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melveno.Adapter.NavigationDrawerAdapter
import com.melveno.Fragment.HomeFragment
import com.melveno.Fragment.MyNetworkFragment
import com.melveno.Fragment.ReferNEarn
import com.melveno.Fragment.SettingsFragment
import com.melveno.Model.NavigationModel
import com.melveno.Nishant.Fragment_MyBalance
import com.melveno.Others.BottomNavigationViewHelper
import com.melveno.Others.InitializeFragment
import com.melveno.Others.LoadAdView
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.melveno.TimerService
import com.google.android.gms.ads.AdView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar

import org.jetbrains.anko.startActivity

class DashboardActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate and read for the user's image and name in onCreate and updateToolbar;
     * it is null before onCreate, hence the ?. calls.
     */
    var sharePref: MySharedPrefs? = null
    /**
     * Id of the last handled bottom item; it starts at 0, which matches no menu id, so the first
     * selection always loads a fragment.
     */
    private var currentBottomNav = 0

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }


    /**
     * Walks every running service that ActivityManager reports and compares fully qualified class
     * names, returning true on the first match.
     */
    fun isMyServiceRunning(context: Context, @SuppressLint("NewApi", "LocalSuppress") serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    @SuppressLint("NewApi")
    fun isServiceRunningInForeground(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Formats the current moment as two-digit day, two-digit month and four-digit year, using the
     * default locale and time zone.
     */
    fun getTodayDate(): String {
        val today: Calendar = Calendar.getInstance()
        val time = today.time
        println("Current time => $time")
        return (SimpleDateFormat("dd/MM/yyyy").format(time))
    }

    /**
     * Reads the stored timer date, replacing a blank or whitespace-only value with today's date,
     * then compares it with today at day precision.
     */
    fun startService() {
                val prefs = MySharedPrefs(this)

                if (prefs?.getTimerDate()?.trim() == "") {
                    Log.d("Timer ","=> date empty")
                    prefs.setTimerDate(getTodayDate())
                }
                    // Both dates are parsed with the same day-only pattern, so both fall at
                    // midnight. A stored date of yesterday makes before() true, while a stored
                    // date of tomorrow fails both tests and skips the service check.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                    val dateTimer = dateFormat.parse(prefs.getTimerDate())
                    if(dateTimer == dateFormat.parse(getTodayDate()) || dateTimer.before(dateFormat.parse(getTodayDate()))){
                        // timer date is today or earlier
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On API 26 and later only a foreground instance is looked for; on
                            // older versions any running instance counts, and a log line is
                            // written when none is found.
                            isServiceRunningInForeground(applicationContext, TimerService::class.java)
                        } else {
                            if (!isMyServiceRunning(applicationContext, TimerService::class.java)) {
                                Log.d("BOOMBOOMTESTGPS","my service start")

                            }
                        }
                    }


    }


    /**
     * Every tap, including a repeat tap on the current tab, loads an interstitial and trims the
     * back stack before the tab comparison. A repeat tap leaves isSelected false and returns
     * false.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        var isSelected = false
        LoadAdView().loadInterstitial(this)

        // Keeps only the bottom entry, so the new fragment's transaction sits on top of at most
        // one entry; this keeps onBackPressed's exit check reachable after a single back.
        clearBackStack()
        if (currentBottomNav != item.itemId)
            when (item.itemId) {
                R.id.nav_home -> {
                    initFragment(HomeFragment.newInstance())
                    isSelected = true
                }
                R.id.nav_my_bal -> {
                    initFragment(Fragment_MyBalance.newInstance())
                    isSelected = true
                }
                R.id.nav_refer -> {
                    initFragment(ReferNEarn.newInstance())
                    isSelected = true
                }
                R.id.nav_settings -> {
                    initFragment(SettingsFragment.newInstance())
                    isSelected = true
                }
                R.id.nav_my_network -> {
                    initFragment(MyNetworkFragment.newInstance())
                    isSelected = true
                }
                else -> isSelected = true
            }
        // Updated even for ids that fall into the else branch, so a later tap on that same id does
        // nothing.
        currentBottomNav = item.itemId

        return@OnNavigationItemSelectedListener isSelected
    }


        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            sharePref = MySharedPrefs(applicationContext)

            // Runs before any view lookup and builds its own MySharedPrefs rather than using
            // sharePref.
            startService()

            LoadAdView(findViewById<AdView>(R.id.adView))



        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // Hides the toolbar's built-in drawer icon; the btnHemberger image below opens the drawer
        // instead.
        toggle.isDrawerIndicatorEnabled = false
        toggle.syncState()

            findViewById<ImageView>(R.id.btnHemberger).setOnClickListener {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }

        // Must be attached before selectedItemId is set near the end of onCreate, because that
        // assignment runs this listener.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Back shows an earlier tab, whose fragment checks its item on resume: keep currentBottomNav on it.
        supportFragmentManager.addOnBackStackChangedListener { currentBottomNav = findViewById<BottomNavigationView>(R.id.navigation).selectedItemId }
        // A null tint list keeps the icons' own drawable colours instead of a selection tint.
        findViewById<BottomNavigationView>(R.id.navigation).itemIconTintList = null
        // The header at index 0 holds the profile image, the user name and the drawer's item list.
        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        //init Navigation Drawer item
        loadNavigationDrawer()


        //navigation drawer header
        val options = RequestOptions()
        // Shown while Glide loads the stored image.
        options.placeholder(R.drawable.ic_placeholder_square)
        Glide
                .with(applicationContext)
                .load(sharePref?.getImage())
                .apply(options)
                .into(headerView.findViewById<CircleImageView>(R.id.imageViewDp))
        headerView.findViewById<TextView>(R.id.txtUserName).text=sharePref?.getName()

        //init navigation Drawer item adapter
        val rvNavigationDrawer = headerView.findViewById<RecyclerView>(R.id.recNavigation)
        rvNavigationDrawer.layoutManager = LinearLayoutManager(applicationContext)
            // Has to run after loadNavigationDrawer, which fills arrNavItem; drawer rows follow
            // that list's add order.
            rvNavigationDrawer.adapter = NavigationDrawerAdapter(this, arrNavItem)


        // Because currentBottomNav is still 0, this selection goes through the listener and loads
        // HomeFragment.
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =R.id.nav_home
        //disable item shift mode
        BottomNavigationViewHelper.disableShiftMode(findViewById<BottomNavigationView>(R.id.navigation))
    }

    /**
     * Reloads imgDp and txtUserName from the current preference values, so callers use it after
     * changing the stored image or name.
     */
    fun updateToolbar() { val options = RequestOptions()
        options.placeholder(R.drawable.ic_placeholder_square)
        Glide
                .with(this)
                .load(sharePref?.getImage())
                .apply(options)
                .into(findViewById<CircleImageView>(R.id.imgDp))
        findViewById<TextView>(R.id.txtUserName).text=sharePref?.getName()
    }

    /**
     * Pops count minus one entries. For example, 4 entries lead to 3 pops and leave 1, while with
     * 0 or 1 entries the loop does not run.
     */
    private fun clearBackStack() {
        val manager = supportFragmentManager
        val backStackCount = manager.backStackEntryCount
        for (i in 0 until backStackCount - 1) {
            manager.popBackStack()
        }
    }

    /**
     * A null fragment only hides the container and leaves any current fragment in place; otherwise
     * the container is shown and the fragment goes through InitializeFragment in "replace" mode,
     * with tag defaulting to null.
     */
    fun initFragment(fragment: Fragment?,tag: String?=null) {
        if (fragment == null) {
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE
            InitializeFragment(applicationContext, "replace").initFragment(fragment, true, supportFragmentManager, tag)
        }
    }

    /**
     * Filled by loadNavigationDrawer during onCreate; since that method only appends, each further
     * call would add all eleven items again.
     */
    val arrNavItem=ArrayList<com.melveno.Model.NavigationModel>()
    fun loadNavigationDrawer() { //adding data to data model
        arrNavItem.add(
                NavigationModel().also { it.icon = R.drawable.ic_nav__my_profile }.also { it.title = "My Profile"}) // link Drawer item title with icon
        arrNavItem.add(NavigationModel().also { it.title = "Offers" }
                .also { it.icon = R.drawable.ic_tag })
        arrNavItem.add(NavigationModel().also { it.title = "My Network" }
                .also { it.icon = R.drawable.ic_nav_network })
        arrNavItem.add(NavigationModel().also { it.title = "My Balance" }.also { it.icon = R.drawable.ic_nav_balance })
        arrNavItem.add(NavigationModel().also { it.title = "Video" }
            .also { it.icon = R.drawable.ic_nav_play })
        arrNavItem.add(NavigationModel().also { it.title = "Image" }
                .also { it.icon = R.drawable.ic_gallery })
        arrNavItem.add(NavigationModel().also { it.title = "Spin & Earn" }.also { it.icon = R.drawable.ic_nav_spin })
        arrNavItem.add(NavigationModel().also { it.title = "Scratch & Earn" }.also { it.icon = R.drawable.ic_gift_card })
        arrNavItem.add(NavigationModel().also { it.title = "Support" }.also { it.icon = R.drawable.ic_nav_support })
        arrNavItem.add(NavigationModel().also { it.title = "Settings" }.also { it.icon = R.drawable.ic_nav_settings })
        arrNavItem.add(NavigationModel().also { it.title = "Notification" }.also { it.icon = R.drawable.ic_nav_notification })



    }

    /**
     * Priority: an open drawer is closed first; then, with one or no back-stack entries, an exit
     * confirmation is shown; otherwise the default back handling pops a fragment.
     */
    override fun onBackPressed() {

        when {
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START) -> findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            supportFragmentManager.backStackEntryCount <= 1 ->
                with(MyDialog(this).confirmationDialog("Do you want to exit?")) {
                    show()
                    // Inside with, findViewById and dismiss resolve to the dialog returned by
                    // confirmationDialog, so the buttons are looked up in that dialog's layout.
                    findViewById<TextView>(R.id.btnNo).setOnClickListener {
                        dismiss()
                    }
                    findViewById<TextView>(R.id.btnYes).setOnClickListener {
                        // Yes opens ExitActivity and then finishes this activity, so Back cannot
                        // return to the dashboard.
                        startActivity<ExitActivity>()
                        finish()
                    }
                }
            else -> super.onBackPressed()
        }
    }
}
