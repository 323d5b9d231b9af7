/*
 * Shows the user's network summary: total active members, the parent member, a list of levels with
 * active and inactive counts and payout per level, and two switches that decide whether the user's
 * name and mobile number are shown to upline or downline. onCreateView wires the list, switches
 * and tooltips, then passes callParsing to UsefullFeatures.noInternet, from which the MY_NETWORK
 * request starts. loadData fills arrMyNetwork in place and sets the switches and the defaultUpline
 * and defaultDownline flags from the response. Switch changes are posted to TOGGLE_CHANGE through
 * toggle.
 */
package com.melveno.Fragment

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.melveno.Activity.DashboardActivity
import com.melveno.Adapter.MyNetworkAdapter
import com.melveno.Model.MyNetworkModel
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.Others.ScrollDisabledRecyclerView
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures
import com.github.florent37.viewtooltip.ViewTooltip

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MyNetworkFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyNetworkFragment : Fragment() {
    /**
     * The inflated layout, null until onCreateView runs. Every lookup goes through root?. so
     * nothing happens while it is null.
     */
    var root: View? = null
    var loadingDialog: Dialog? = null
    /**
     * The same list instance is handed to MyNetworkAdapter. loadData must therefore clear and
     * refill it in place rather than replace it.
     */
    val arrMyNetwork = ArrayList<MyNetworkModel>()
    /**
     * Set by loadData from the server values and cleared when the user unchecks a switch, so
     * checking it again goes through the confirmation dialog.
     */
    var defaultUpline = false
    var defaultDownline = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_my_network, container, false)
        (requireActivity() as DashboardActivity).findViewById<TextView>(R.id.txtTitle).text = "MY NETWORK"
        root?.findViewById<ScrollDisabledRecyclerView>(R.id.recMyNetwork)?.layoutManager =
            LinearLayoutManager(requireActivity())
        // The adapter receives this fragment together with the shared list.
        root?.findViewById<ScrollDisabledRecyclerView>(R.id.recMyNetwork)?.adapter =
            MyNetworkAdapter(this, arrMyNetwork)
        // The defaultUpline flag lets a check that loadData restores from the server skip the
        // confirmation dialog and the post. A check the user makes while the flag is false always
        // asks first.
        root?.findViewById<SwitchCompat>(R.id.switchShowUpline)?.onCheckedChange { buttonView, isChecked ->
            if (isChecked && !defaultUpline) {
                // Yes posts type "2" with status "1". No sets the switch back to unchecked, which
                // runs this listener again with isChecked false and so also posts status "0" and
                // clears defaultUpline.
                val allowDialogUpline =
                    MyDialog(requireActivity()).confirmationDialog("Are you sure you want to show your contact details to upline network?")
                allowDialogUpline.show()
                allowDialogUpline.findViewById<TextView>(R.id.btnYes)
                    .setOnClickListener {
                        toggle("2", "1")
                        allowDialogUpline.dismiss()
                    }
                allowDialogUpline.findViewById<TextView>(R.id.btnNo)
                    .setOnClickListener {
                        buttonView?.isChecked = false
                        allowDialogUpline.dismiss()
                    }
            } else if (!isChecked) {
                toggle("2", "0")
                defaultUpline = false
            }
        }
        root?.findViewById<SwitchCompat>(R.id.switchShowDownline)?.onCheckedChange { buttonView, isChecked ->
            if (isChecked && !defaultDownline) {
                // Mirrors the upline flow with type "1". Here the dialog is dismissed before the
                // post.
                val allowDialogDownline =
                    MyDialog(requireActivity()).confirmationDialog("Are you sure you want to show your contact details to Downline network?")
                allowDialogDownline.show()
                allowDialogDownline.findViewById<TextView>(R.id.btnYes)
                    .setOnClickListener {
                        allowDialogDownline.dismiss()
                        toggle("1", "1")
                    }
                allowDialogDownline.findViewById<TextView>(R.id.btnNo)
                    .setOnClickListener {
                        buttonView?.isChecked = false
                        allowDialogDownline.dismiss()
                    }
            } else if (!isChecked) {
                toggle("1", "0")
                defaultDownline = false
            }
        }
        // The info icons only show a tooltip to the left of the tapped icon and do not change any
        // state.
        root?.findViewById<ImageView>(R.id.btnInfoShowUpline)
            ?.setOnClickListener {
                UsefullFeatures(context).tooltip(
                    it,
                    "Show my Name & Mobile to upline",
                    ViewTooltip.Position.LEFT
                )
            }
        root?.findViewById<ImageView>(R.id.btnInfoShowDownline)
            ?.setOnClickListener {
                UsefullFeatures(context).tooltip(
                    it,
                    "Show my Name & Mobile to downline",
                    ViewTooltip.Position.LEFT
                )
            }
        // The first data load is not started here directly. callParsing is handed to noInternet
        // together with relMain.
        UsefullFeatures(requireActivity()).noInternet(root?.findViewById<RelativeLayout>(R.id.relMain), this::callParsing)
        return root
    }

    /*
     Parsing
      */
    fun callParsing() {
        // A new loading dialog is created on every call and kept in loadingDialog so loadData can
        // dismiss it. The request always asks for Level "1" for the user id stored in
        // MySharedPrefs.
        loadingDialog = MyDialog(requireActivity()).loadingDialog()
        val param = HashMap<String, String>()
        param["USerID"] = MySharedPrefs(requireActivity()).getUserId().toString()
        param["Level"] = "1"
        loadingDialog?.show()
        Parsing(requireActivity()).get(Urls.MY_NETWORK, param, this::loadData)
    }

    /*
    Toggle
    */
    fun toggle(type: String, status: String) {
        // As used in this fragment, type "2" is the upline switch and "1" the downline switch, and
        // status "1" shows the details while "0" hides them. The response goes to toggleResponse.
        val param = HashMap<String, String>()
        param["type"] = type
        param["status"] = status
        Parsing(requireActivity()).post(Urls.TOGGLE_CHANGE, param, this::toggleResponse)
    }

    /**
     * Marks the first bottom navigation item as selected each time this fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).isChecked =
            true
    }
    /*
    Get Parent Info
     */
    fun getParentInfo(): String {
        // Returns whatever loadData last put in txtParentInfo. If root or the view is null,
        // toString on the null text gives the string "null".
        return root?.findViewById<TextView>(R.id.txtParentInfo)?.text.toString()
    }

    /*
    Response
     */
    private fun loadData(responseObject: JSONObject) {
        // The dialog is dismissed whatever the status is. When status is false, nothing else
        // changes and the previous values stay on screen.
        loadingDialog?.dismiss()
        if (responseObject.getBoolean("status")) {
            val jsonObject = responseObject.getJSONObject("data")
            root?.findViewById<TextView>(R.id.txtTotalActiveUsers)?.text =
                "Total Active Members - ${jsonObject.getString("TotalActive")}"
            val showToUpline = jsonObject.getString("ShowToUpline")
            val showToDownline = jsonObject.getString("ShowToDownline")
            if (showToUpline == "1") {
                root?.findViewById<SwitchCompat>(R.id.switchShowUpline)?.isChecked = true
                defaultUpline = true
            } else {
                defaultUpline = false
                root?.findViewById<SwitchCompat>(R.id.switchShowUpline)?.isChecked = false
            }
            if (showToDownline == "1") {
                root?.findViewById<SwitchCompat>(R.id.switchShowDownline)?.isChecked = true
                defaultDownline = true
            } else {
                defaultDownline = false
                root?.findViewById<SwitchCompat>(R.id.switchShowDownline)?.isChecked = false
            }
            // An empty ParentName clears the line. Otherwise it reads, for example, "Your Parent
            // Member - <mobile> (<name>)", with the mobile number first.
            if (jsonObject.getString("ParentName") != "")
                root?.findViewById<TextView>(R.id.txtParentInfo)?.text =
                    "Your Parent Member - ${jsonObject.getString("ParentMobile")} (${jsonObject.getString(
                        "ParentName"
                    )})"
            else
                root?.findViewById<TextView>(R.id.txtParentInfo)?.text = ""

            // Clearing first keeps repeated loads from adding duplicate rows. Each LevelData
            // element becomes one MyNetworkModel, with all values kept as strings.
            arrMyNetwork.clear()
            val jsonArray = jsonObject.getJSONArray("LevelData")
            for (i in 0 until jsonArray.length()) {
                val obj = MyNetworkModel()
                val jsObject = jsonArray.getJSONObject(i)
                obj.level = jsObject.getString("Level")
                obj.active = jsObject.getString("ActiveMembers")
                obj.inactive = jsObject.getString("DeactiveMembers")
                obj.payout = jsObject.getString("Payout")
                arrMyNetwork.add(obj)
            }
            root?.findViewById<ScrollDisabledRecyclerView>(R.id.recMyNetwork)?.adapter?.notifyDataSetChanged()
        }
    }
    fun toggleResponse(responseObject: JSONObject) {
    }

    /*
    Companion object
     */
    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        @JvmStatic
        fun newInstance() =
            MyNetworkFragment().apply {
                arguments = Bundle()
            }
    }
}
