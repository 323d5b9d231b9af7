/*
 * Shows a two-tab pager of level-one members: active members on the first tab and inactive members
 * on the second. The header text comes from the launching intent. Each tab is a
 * PlaceholderFragment built by newInstance with a status argument of "1" or "0". Each fragment
 * sends its own GET request to Urls.LEVEL_ONE with the stored user id. From the response it keeps
 * only the "Active" or "Inactive" array that matches its status, appends those entries to its list
 * and refreshes its RecyclerView.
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

import com.melveno.Adapter.LevelOneAdapter
import com.melveno.Model.LevelOneModel
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.R
import com.melveno.Urls

import kotlinx.android.synthetic.main.activity_level_one.*
import kotlinx.android.synthetic.main.fragment_level_one.view.*

import org.json.JSONObject

class LevelOneActivity : AppCompatActivity() {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_one)

        LoadAdView().loadInterstitial(this)
        LoadToolbar().toolbar(this, "Level 1")

        // The "parent" extra falls back to an empty string when that key is missing from the
        // extras bundle.
        txtParentInfo.text = intent.extras!!.getString("parent", "")

        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        container.adapter = mSectionsPagerAdapter
        // Two listeners link the pager and the tabs: swiping moves the tab indicator, and tapping
        // a tab turns the pager.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        // First tab lists active members, the second inactive ones
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> PlaceholderFragment.newInstance("1")
                else -> PlaceholderFragment.newInstance("0")
            }
        }

        override fun getCount(): Int {
            // Only positions 0 and 1 exist, so the else branch in getItem serves position 1, the
            // inactive tab.
            return 2
        }
    }

    class PlaceholderFragment : Fragment() {

        var loadingDialog: Dialog? = null
        var root: View? = null
        /**
         * The adapter gets this same list instance, so loadData adds rows here and then only has
         * to call notifyDataSetChanged.
         */
        var arrLevelModel: ArrayList<LevelOneModel> = ArrayList()

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            root = inflater.inflate(R.layout.fragment_level_one, container, false)

            root?.recImages?.layoutManager = LinearLayoutManager(activity)
            root?.recImages?.adapter = LevelOneAdapter(requireActivity(), arrLevelModel)

            val map = HashMap<String, String>()
            // The key "USerID" is sent exactly as spelled; the id is read from MySharedPrefs on
            // each view creation.
            map["USerID"] = MySharedPrefs(requireActivity()).getUserId().toString()
            loadingDialog = MyDialog(requireActivity()).loadingDialog()
            // The reply reaches loadData through the callback, so the list fills after
            // onCreateView has already returned the empty view.
            Parsing(requireActivity()).get(Urls.LEVEL_ONE, map) {jsonObject-> loadData(jsonObject)}

            return root
        }

        private fun loadData(jsonObject: JSONObject) {
            loadingDialog?.dismiss()
            if (jsonObject.getBoolean("status")) {
                val data = jsonObject.getJSONObject("data")
                // Both tabs receive the same response object; for example, the tab created with
                // "1" reads data.Active and the one created with "0" reads data.Inactive.
                val key = if (arguments?.getString(STATUS) == "1") "Active" else "Inactive"
                if (data.has(key)) {
                    val jsonArray = data.getJSONArray(key)
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj = jsonArray.getJSONObject(i)
                        val obj = LevelOneModel().apply {
                            name = jsonObj.getString("name")
                            number = jsonObj.getString("mobile")
                            // Each row keeps the tab's status string ("1" or "0") rather than a
                            // value from the JSON.
                            status = arguments?.getString(STATUS, "")!!
                        }
                        arrLevelModel.add(obj)
                    }
                }
            }
            // The refresh runs even when status is false or the key is absent, so those cases
            // leave the list as it was.
            root?.recImages?.adapter?.notifyDataSetChanged()
        }

        companion object {
            private val STATUS = "status"

            /**
             * The status goes into the arguments Bundle, which the fragment reads back in loadData
             * through the STATUS key.
             */
            fun newInstance(status: String): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putString(STATUS, status)
                fragment.arguments = args
                return fragment
            }
        }
    }
}
