/*
 * Loads a list of image categories from a POST request and shows one tab and one pager page per
 * category, with a 4-column image grid on each page. The response handler fills arrCategories,
 * which the pager adapter reads for its page count and page contents, and only then are the tabs
 * added. Each page fragment takes its category id and title from its arguments, sends the id in
 * its own POST request, and fills a list it shares with its grid adapter in place. Both requests
 * are asynchronous, so the loading dialog and the fragment's root view are kept in fields for the
 * callbacks.
 */
package com.melveno.Activity

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.melveno.Adapter.ImageGridAdapter
import com.melveno.Model.BasicModel
import com.melveno.Model.ImageModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.MyDialog
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures
import com.google.android.gms.ads.AdView

import kotlinx.android.synthetic.main.activity_gallery.*
import kotlinx.android.synthetic.main.fragment_gallery.view.*

import org.json.JSONObject

class GalleryActivity : AppCompatActivity() {

    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    var loadingDialog: Dialog? = null

    /**
     * Backing list for SectionsPagerAdapter: getCount returns its size, so the pager has no pages
     * until loadCategories fills it.
     */
    var arrCategories: ArrayList<BasicModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        LoadAdView().loadInterstitial(this)
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))

        findViewById<ImageView>(R.id.icClose).setOnClickListener {
            finish()
        }

        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        container.adapter = mSectionsPagerAdapter
        // These two listeners keep the tab strip and the pager in step in both directions, so a
        // swipe selects the tab and a tab tap switches the page.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))

        /*
      @Description : Called to check if internet is available or not before loading the categories.
      @status : Active
   */
        UsefullFeatures(applicationContext).noInternet(main_content) {
            // The category request is started only from inside the callback handed to noInternet.
            callParsing()
        }
    }


    /*
         @Description : Here form fields which have to be sent as POST parameters are defined.
         @status : Active
     */
    fun callParsing() {
        // The dialog is stored in a field so that loadCategories can dismiss it when the response
        // arrives.
        loadingDialog = MyDialog(this@GalleryActivity).loadingDialog()
        loadingDialog?.show()

        // The category request is sent with no form fields.
        val mParam = HashMap<String, String>()

        Parsing(applicationContext).post(
            Urls.IMAGE_CATEGORY, mParam
        ) { jsonObject -> loadCategories(jsonObject) }
    }

    /*
              @Description : Here response which comes from parsing class is used, according response some operation will perform.
              @Param : {1} Response data is in json object.
              @Response : {1} status - categories are read only if true.
              @Response : {2} data - array of categories.
              @status : Active
          */
    fun loadCategories(jsonObject: JSONObject) {
        // The dialog is dismissed before the status is checked, so it also closes when status is
        // false.
        loadingDialog?.dismiss()

        val mStatus = jsonObject.getBoolean("status")

        if (mStatus) {
            val mData = jsonObject.getJSONArray("data")

            // Clearing first means a second response replaces the categories instead of appending
            // to them.
            arrCategories.clear()
            for (index in 0 until mData.length()) {
                val mObj = mData.getJSONObject(index)

                val mModel = BasicModel()
                mModel.id = mObj.getString("image_id")
                mModel.title = mObj.getString("image_name")

                arrCategories.add(mModel)
            }

            addToTabLayout()
        }
    }

    /*
         @Description : Called to add tab inside tab layout.
         @status : Active
     */
    fun addToTabLayout() {
        for (index in 0 until arrCategories.size) {
            val mTab = tabs.newTab()
            mTab.text = arrCategories[index].title

            // arrCategories is already full at this point, so after the notify the pager has a
            // page for every tab being added; with 3 categories, 3 tabs are added and the adapter
            // is notified 3 times.
            container.adapter?.notifyDataSetChanged()
            tabs.addTab(mTab)
        }
    }

    /*
         @Description : This is for tab layout which contains Tab Title and fragment inside a view pager.
         @status : Active
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // The position indexes arrCategories directly, so position 2 builds a fragment for the
            // third category's id and title.
            return PlaceholderFragment.newInstance(arrCategories[position].id,arrCategories[position].title)
        }

        override fun getCount(): Int {
            return arrCategories.size
        }
    }

    class PlaceholderFragment : Fragment() {

        /**
         * The inflated view is kept so that parsing can reach the grid when the response arrives
         * later.
         */
        var root : View? = null
        /**
         * The grid adapter receives this same list, so parsing changes it in place and then
         * notifies the adapter.
         */
        var arrImages : ArrayList<ImageModel> = ArrayList()

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {

            root = inflater.inflate(R.layout.fragment_gallery, container, false)

            root?.recImages?.layoutManager = GridLayoutManager(context , 4)
            root?.recImages?.adapter = ImageGridAdapter(context , arrImages)

            val mParam = HashMap<String, String>()
            // newInstance always sets the arguments, so the category id is read from them here.
            mParam[CATEGORY_ID] = arguments?.getString(CATEGORY_ID , "")!!

            Parsing(context!!).post(Urls.IMAGE_LIST , mParam){ parsing(it)}

            return root
        }

        fun parsing(jsonObject: JSONObject) {
            val mStatus = jsonObject.getBoolean("status")

            if (mStatus){
                val mData = jsonObject.getJSONArray("data")

                arrImages.clear()
                for (index in 0 until mData.length()){
                    val mObj = mData.getJSONObject(index)

                    val mModel = ImageModel()
                    mModel.id = mObj.getString("id")
                    mModel.url = mObj.getString("URL")
                    mModel.likes = mObj.getString("TotalLikes")
                    // The boolean MyLike flag is stored as the string "1" or "0".
                    mModel.likeStatus = if (mObj.getBoolean("MyLike")) "1" else "0"
                    // Every image in a response gets the same category, the title passed to
                    // newInstance.
                    mModel.category = arguments?.getString(CATEGORY_TITLE)!!

                    arrImages.add(mModel)
                }
            }
            // This runs even when status is false, so the grid then redraws whatever the list
            // already holds.
            root?.recImages?.adapter?.notifyDataSetChanged()
        }

        companion object {
            private const val CATEGORY_ID = "category_id"
            private const val CATEGORY_TITLE = "category_title"

            /**
             * The id and title are stored in the fragment's arguments bundle: onCreateView reads
             * the id and parsing reads the title.
             */
            fun newInstance(id: String,title: String) : PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putString(CATEGORY_ID, id)
                args.putString(CATEGORY_TITLE, title)
                fragment.arguments = args
                return fragment
            }
        }
    }
}
