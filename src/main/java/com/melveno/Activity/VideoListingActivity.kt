/*
 * Shows videos grouped by category in a tabbed pager. After loading ads, pageStart links the
 * ViewPager and TabLayout, then the noInternet callback posts the user id to the category
 * endpoint. The response fills arrCategories, which backs both the tab titles and the pager's page
 * count. Each page is a PlaceholderFragment built from a category id and title passed in its
 * arguments. The fragment posts to the video list endpoint, fills its own arrVideos and refreshes
 * the RecyclerView adapter that shares that list.
 */
package com.melveno.Activity

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melveno.Adapter.VideoListAdapter
import com.melveno.Model.BasicModel
import com.melveno.Model.VideoModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures

import kotlinx.android.synthetic.main.activity_video_listing.*
import kotlinx.android.synthetic.main.fragment_video_listing.view.*

import org.json.JSONObject

class VideoListingActivity : AppCompatActivity() {

    private lateinit var mSectionsPagerAdapter : SectionsPagerAdapter
    /**
     * Shared source for tabs and pages: index i gives both the title of tab i and the category of
     * page i, so both must be built from this list in the same order.
     */
    var arrCategories = ArrayList<BasicModel>()
    /**
     * Kept as a field so loadCategories can dismiss the dialog that callParsing opened.
     */
    var loadingDialog : Dialog ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_listing)

        // Banner Ad
        LoadAdView(adViewBanner)

        // Interstitial Ad
        LoadAdView().loadInterstitial(this@VideoListingActivity)

        // Close
        icClose.setOnClickListener {
            finish()
        }

        // Replaces the listener set just above, so tapping close runs onBackPressed rather than
        // finish directly.
        icClose.setOnClickListener {
            onBackPressed()
        }

        pageStart()
    }
    fun pageStart(){
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter
        // Together with the next line, this keeps both directions in sync: swiping a page selects
        // its tab, and selecting a tab moves the pager.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))

        // Category loading starts only from this noInternet callback, which is given main_content
        // as its view.
        UsefullFeatures(applicationContext).noInternet(main_content) {
            callParsing()
        }
    }

    fun callParsing(){
        loadingDialog = MyDialog(this@VideoListingActivity).loadingDialog()
        loadingDialog ?.show()

        val map = HashMap<String,String>()
        map["user_id"] = MySharedPrefs(this).getUserId().toString()

        Parsing(applicationContext).post(Urls.VIDEO_CATEGORY,map){
            loadCategories(it)
        }
    }

    fun loadCategories(jsonObject: JSONObject){
        // Dismissed before the status check, so the dialog also closes when status is false; in
        // that case arrCategories keeps its old contents and no tabs are added.
        loadingDialog ?.dismiss()
        if (jsonObject.getBoolean("status")){
            val jsonArray = jsonObject.getJSONArray("data")
            arrCategories.clear()

            for (i in 0 until jsonArray.length()){
                val jsonObj = jsonArray.getJSONObject(i)
                val basicModel = BasicModel()
                // The video_id and video_name of each category item become the page's category id
                // and the tab label.
                basicModel.id = jsonObj.getString("video_id")
                basicModel.title = jsonObj.getString("video_name")
                arrCategories.add(basicModel)
            }
            addToTabLayout()
        }
    }

    fun addToTabLayout(){
        for (i in 0 until arrCategories.size){
            val tab = tabs.newTab()
            tab.text = arrCategories[i].title
            // The adapter is notified on every pass, before the tab is added; with 3 categories it
            // is notified 3 times and 3 tabs are added.
            container.adapter ?.notifyDataSetChanged()
            tabs.addTab(tab)
        }
    }

    /**
     * Declared inner so that getItem and getCount read the activity's arrCategories at call time.
     */
    inner class SectionsPagerAdapter(fm : FragmentManager) : FragmentPagerAdapter(fm){
        override fun getItem(position: Int): Fragment {
            return PlaceholderFragment.newInstance(arrCategories[position].id,arrCategories[position].title)
        }

        override fun getCount(): Int {
            return arrCategories.size
        }

    }

    /**
     * Nested rather than inner, so it holds no activity reference; its category data arrives only
     * through the arguments that newInstance sets.
     */
    class PlaceholderFragment : Fragment() {

        var root : View ?= null
        var arrVideos = ArrayList<VideoModel>()
        var categoryId = ""

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            root = inflater.inflate(R.layout.fragment_video_listing, container, false)
            root ?.recImages ?.layoutManager = LinearLayoutManager(context)
            // The adapter holds the same arrVideos reference, so the clear and add calls in
            // parsing appear once notifyDataSetChanged runs.
            root ?.recImages ?.adapter = VideoListAdapter(context,arrVideos)

            val map = HashMap<String,String>()
            // A missing key yields the default "", so the exception is thrown only when arguments
            // itself is null.
            categoryId = arguments ?.getString(CATEGORY_ID,"") ?: throw NullPointerException()
            map["user_id"] = MySharedPrefs(requireActivity()).getUserId().toString()
            map["category_id"] = arguments ?.getString(CATEGORY_ID,"") ?: throw NullPointerException()
            Parsing(context ?: throw NullPointerException()).post(Urls.VIDEO_LIST,map){
                parsing(it)
            }
            return root
        }

        fun parsing(jsonObject: JSONObject){
            if (jsonObject.getBoolean("status")){
                val jsonArray = jsonObject.getJSONArray("data")
                arrVideos.clear()

                for (i in 0 until jsonArray.length()){
                    val jsonObj = jsonArray.getJSONObject(i)
                    val videoModel = VideoModel()
                    videoModel.id = jsonObj.getString("id")
                    videoModel.url = jsonObj.getString("URL")
                    videoModel.likes = jsonObj.getString("TotalLikes")
                    // The MyLike boolean is stored as the string "1" or "0".
                    videoModel.likeStatus = if (jsonObj.getBoolean("MyLike")) "1" else "0"
                    // The thumbnail is optional and stays unset when the key is absent.
                    if (jsonObj.has("thumbnail"))
                        videoModel.thumbnail = jsonObj.getString("thumbnail")

                    // Every video on this page gets the same category title, read from the
                    // fragment's arguments.
                    videoModel.category = arguments ?.getString(CATEGORY) ?: throw NullPointerException()
                    videoModel.whatsappShareCount = jsonObj.getString("whatsappshare")
                    videoModel.watchStatus = jsonObj.getString("watchStatus")
                    // The check ignores case, so "NULL" becomes "0", while "42" stays "42".
                    if ((jsonObj.getString("view").toLowerCase()) != "null")
                        videoModel.views = jsonObj.getString("view")
                    else
                        videoModel.views = "0"
                    arrVideos.add(videoModel)
                }
            }
            // Runs even when status is false, which redraws the existing list unchanged.
            root ?.recImages ?.adapter ?.notifyDataSetChanged()
        }

        override fun onResume() {
            super.onResume()
            // Redraws the rows from the current arrVideos each time the page resumes.
            root ?.recImages ?.adapter ?.notifyDataSetChanged()
        }

        companion object {
            private const val CATEGORY_ID = "category_id"
            private const val CATEGORY = "category"

            /**
             * The argument keys are private, so this factory is the way to supply the category id
             * and title.
             */
            fun newInstance(id : String,category : String): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val bundle = Bundle()
                bundle.putString(CATEGORY_ID,id)
                bundle.putString(CATEGORY,category)
                fragment.arguments = bundle
                return fragment
            }
        }
    }
}
