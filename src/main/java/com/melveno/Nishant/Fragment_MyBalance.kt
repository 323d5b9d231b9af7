/*
 * Shows the user's balance screen inside DashboardActivity. Three totals come from the user cached
 * in MySharedPrefs, and a list of balance entries is fetched from Urls.MY_BALANCE. onCreateView
 * wires the buttons and tooltips, attaches Adapter_MyBalance to arrMybalance, and passes
 * callParsing as the callback to UsefullFeatures.noInternet. callParsing shows a loading dialog
 * and posts the request. parsing then dismisses the dialog, refills arrMybalance from the "data"
 * array, and calls notifyDataSetChanged on the adapter.
 */
package com.melveno.Nishant

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melveno.Activity.DashboardActivity
import com.melveno.Activity.WithdrawBalanceActivity
import com.melveno.Adapter.Adapter_MyBalance
import com.melveno.Model.Model_MyBalance
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing
import com.melveno.Others.ScrollDisabledRecyclerView
import com.melveno.R
import com.melveno.Urls
import com.melveno.UsefullFeatures
import com.github.florent37.viewtooltip.ViewTooltip
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [Fragment_MyBalance.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Fragment_MyBalance : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Kept so that parsing, which runs after the request returns, can look up the recycler view
     * again.
     */
    var root:View?=null
    /**
     * Held in a field so that parsing can dismiss the dialog that callParsing showed.
     */
    var loadingDialog:Dialog?=null
    /**
     * A val, so parsing clears and refills this same list instead of assigning a new one, and the
     * list given to the adapter at creation is the one it changes.
     */
    val arrMybalance=ArrayList<Model_MyBalance>()
    var ctx:Context?=null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // arguments may be null. With the empty Bundle from newInstance, getString returns null
        // for both keys.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
         root= inflater.inflate(R.layout.fragment_fragment__my_balance, container, false)
        // Taken from the container, so it is null when onCreateView gets no container.
        ctx=container?.context

        root?.setOnClickListener {

        }
        (requireActivity()as DashboardActivity).findViewById<TextView>(R.id.txtTitle).text ="My Balance"
        // Only the confirm callback of the dialog reaches cashoutSuccessClick; closing it any
        // other way launches nothing.
        root?.findViewById<Button>(R.id.btnCashout)?.setOnClickListener {
            MyDialog(requireActivity()).confirmRewardVideo {
                cashoutSuccessClick()
            }.show()
        }

        root?.findViewById<ImageView>(R.id.icInfoMyBalance)?.setOnClickListener {
            // The tooltip text is built from the app_name string resource.
            UsefullFeatures(context).tooltip(it,"Your "+context?.resources?.getString(R.string.app_name)+" Balance",ViewTooltip.Position.RIGHT)
        }


        root?.findViewById<ImageView>(R.id.icInfoExpectedBalance)?.setOnClickListener {
            UsefullFeatures(context).tooltip(it,"Your Monthly Expected Balance",ViewTooltip.Position.LEFT)
        }

        root?.findViewById<ImageView>(R.id.icInfoWithdraw)?.setOnClickListener {
            UsefullFeatures(context).tooltip(it,"Amount You Withdraw",ViewTooltip.Position.LEFT)
        }

        // These totals come from the stored user, not from the MY_BALANCE response, so they show
        // the last values saved there.
        val userModel=MySharedPrefs(context).getUser()
        root?.findViewById<TextView>(R.id.txtBalance)?.text=userModel.balance
        root?.findViewById<TextView>(R.id.txtExpectedBalance)?.text=userModel.expectedBal
        root?.findViewById<TextView>(R.id.txtWithdrawalAmount)?.text=userModel.withdralAmount
        root?.findViewById<ScrollDisabledRecyclerView>(R.id.rvMyBalance)?.layoutManager=LinearLayoutManager(ctx)
        // The adapter is attached while the list is still empty, so the refresh in parsing finds
        // an adapter to notify.
        root?.findViewById<ScrollDisabledRecyclerView>(R.id.rvMyBalance)?.adapter = Adapter_MyBalance(requireActivity(), arrMybalance)

        // relMain is the layout handed to noInternet along with the request callback.
        UsefullFeatures(requireActivity()).noInternet(root?.findViewById<RelativeLayout>(R.id.relMain)){
            callParsing()
        }


        return root
    }


    fun cashoutSuccessClick() {
        requireActivity().startActivity<WithdrawBalanceActivity>()
    }

    fun callParsing() {
        // Each call builds a new dialog, and the field keeps only the latest one.
        loadingDialog=MyDialog(requireActivity()).loadingDialog()
        loadingDialog?.show()
        Parsing(requireActivity()).post(Urls.MY_BALANCE) {
            parsing(it)
        }
    }

    /**
     * Checks bottom-navigation item index 1 each time the screen resumes, so returning here
     * highlights it again.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as DashboardActivity).findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1).isChecked = true
    }

    fun parsing(jsonObject: JSONObject) {
        // Dismissed before the status check, so the dialog also closes when status is false.
        loadingDialog?.dismiss()

       // Rows are rebuilt only when status is true; otherwise the list and view keep their
       // previous content.
       if(jsonObject.getBoolean("status")){
           // Each reply replaces the rows, so a view rebuilt from the back stack shows them once.
           arrMybalance.clear()
           val jsonArray=jsonObject.getJSONArray("data")
           for(i in 0 until jsonArray.length()){
               val balanceJson=jsonArray.getJSONObject(i)
               val modelMyBalance=Model_MyBalance()
               // bal_mod fills both the headline and the type.
               modelMyBalance.My_BalanceHeadline = balanceJson.getString("bal_mod")
               modelMyBalance.My_BalanceAmount = balanceJson.getString("bal_amt")
               modelMyBalance.type = balanceJson.getString("bal_mod")

               val rawDate = balanceJson.getString("bal_date")
               val parsedDate: Date = SimpleDateFormat("yyyy-mm-dd").parse(rawDate)
               val formatOfTheDate = SimpleDateFormat("MMM, dd yyyy")
               val formattedDate = formatOfTheDate.format(parsedDate)

               // The display date is the yyyy-MM-dd text rewritten as a three-letter month, then
               // day, then four-digit year.
               modelMyBalance.balanceDate = parseDateToddMMyyyy(rawDate)

               modelMyBalance.status = balanceJson.getString("Status")
               arrMybalance.add(modelMyBalance)
           }

           // If root is null, the safe calls skip the refresh.
           root?.findViewById<ScrollDisabledRecyclerView>(R.id.rvMyBalance)?.adapter?.notifyDataSetChanged()
       }
    }

    /**
     * Parses the text with "yyyy-MM-dd" and formats it with "MMM, dd yyyy". MMM uses the default
     * locale's month names.
     */
    fun parseDateToddMMyyyy(time: String): String {
        val inputPattern = "yyyy-MM-dd"
        val outputPattern = "MMM, dd yyyy"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null
        try {
            date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // On a ParseException, str stays null, so !! throws a NullPointerException back to
        // parsing.
        return str!!
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment Fragment_MyBalance.
         */
        @JvmStatic
        fun newInstance() =
            Fragment_MyBalance().apply {
                // An empty Bundle, so onCreate reads no parameters.
                arguments = Bundle().apply {
                }
            }
    }
}
