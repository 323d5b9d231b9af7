/*
 * Lists FAQ entries fetched from the server and filters them as the user types in a toolbar search
 * box. parsing posts the stored token, refills arrFaq from the response's "data" array and
 * notifies the RecyclerView's current adapter. The search watcher scans arrFaq on each keystroke
 * and swaps in a new adapter built from only the matching entries. arrFaq therefore keeps the full
 * list, while the list on screen may be a filtered copy.
 */
package com.melveno.Nishant

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.widget.EditText
import android.widget.Toast
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melveno.Adapter.Adapter_Faq
import com.melveno.Model.Model_Faq
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MyDialog
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.melveno.Urls
import com.google.android.gms.ads.AdView
import org.json.JSONObject

class Activity_Faq : AppCompatActivity() {
    /**
     * The full, unfiltered list; it is passed to the adapter in onCreate, and parsing fills it in
     * place and then calls notifyDataSetChanged.
     */
    var arrFaq = ArrayList<Model_Faq>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        LoadAdView().loadInterstitial(this)
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))
        LoadToolbar().toolbar(this,"FAQ'S IN ENGLISH")
        // Making this toolbar the action bar lets the menu inflated in onCreateOptionsMenu,
        // including the search item, appear on it.
        setSupportActionBar(findViewById(R.id.myToolbar))
        findViewById<RecyclerView>(R.id.rvFaq).layoutManager= LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rvFaq).adapter= Adapter_Faq(this,arrFaq)

        // The adapter starts with an empty list and gains rows only when the request answers.
        parsing()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_faq,menu)
        // The cast assumes the search item's action view is the support-library SearchView; any
        // other type throws here.
        val searchView = MenuItemCompat.getActionView(menu?.findItem(R.id.action_search)) as SearchView

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // specifying the text color
        val searchEditText:EditText = searchView.findViewById(R.id.search_src_text)
        searchEditText.setTextColor(resources.getColor(R.color.black))
        searchEditText.setHintTextColor(resources.getColor(R.color.colorGrey))

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            // Matching is a case-sensitive substring test on either the question or the answer, so
            // typing "Pay" matches an answer containing "Payment" but not "payment".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val filteredList : MutableList<Model_Faq> = mutableListOf<Model_Faq>()
                for(item in arrFaq){
                    // The !! relies on both fields being set, which parsing does for every entry
                    // it adds.
                    if (item.faq_question!!.contains(s.toString()) || item.faq_answer!!.contains(s.toString())){
                        filteredList.add(item)
                    }
                }

                val filterlist = java.util.ArrayList<Model_Faq>()
                filterlist.addAll(filteredList)

                // A fresh adapter on every keystroke changes only what is shown and leaves arrFaq
                // whole, so each new query is matched against the full list.
                findViewById<RecyclerView>(R.id.rvFaq).setAdapter(Adapter_Faq(this@Activity_Faq,filterlist))
            }
        })

        return super.onCreateOptionsMenu(menu)
    }


    /**
     * The dialog is local because only the two callbacks below use it.
     */
    fun parsing(){
        val loadingDialog=MyDialog(this).loadingDialog()
        loadingDialog.show()

        AndroidNetworking.initialize(applicationContext)
        AndroidNetworking.post(Urls.faq)
                .addBodyParameter("SecrateKey",MySharedPrefs(applicationContext).getToken())
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener{
                    override fun onResponse(response: JSONObject?) {
                        try {
                            // A null response, or a missing "status", "data", "faq_id", "ques" or
                            // "anwr" key, throws into the catch, which only logs it; the dismiss
                            // after the try still runs.
                            if(response!!.getBoolean("status")){

                                val data_ary=response.getJSONArray("data")

                                // Clearing before the loop makes a repeated call replace the
                                // entries instead of appending duplicates.
                                arrFaq.clear()

                                val data_len=data_ary.length()

                                for (data_i in 0 until data_len){
                                    val model=Model_Faq()

                                    val faq_obj=data_ary.getJSONObject(data_i)

                                    val faq_id=faq_obj.getString("faq_id")
                                    val que=faq_obj.getString("ques")
                                    val ans=faq_obj.getString("anwr")

                                    model.faq_id=faq_id
                                    model.faq_answer=ans
                                    model.faq_question=que

                                    arrFaq.add(model)
                                }

                                // The adapter must be told after the loop, because arrFaq was
                                // changed in place rather than replaced.
                                findViewById<RecyclerView>(R.id.rvFaq).adapter?.notifyDataSetChanged()
                            }
                            else{
                                Toast.makeText(this@Activity_Faq,"response not appropriate",Toast.LENGTH_SHORT).show()
                            }
                        }catch (e : Exception){
                            e.printStackTrace()
                        }

                        loadingDialog.dismiss()
                    }

                    override fun onError(anError: ANError?) {
                        loadingDialog.dismiss()
                        Toast.makeText(this@Activity_Faq,"Something Went Wrong",Toast.LENGTH_SHORT).show()
                    }
                })
        
    }
}
