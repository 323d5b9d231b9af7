/*
 * Runs one fragment transaction that puts a fragment into the R.id.frameLayout container, adding
 * or replacing it according to the mode string given at construction. One constructor keeps an
 * Activity and the other a Context, but initFragment uses only addOrReplace and the manager passed
 * to it.
 */
package com.melveno.Others

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import `in`.melveno.R

class InitializeFragment
{

    internal var act: Activity?=null
    internal var con:Context?=null
    // Compared case-insensitively with "add" in initFragment, and any other value leads to
    // replace.
    internal var addOrReplace: String

    constructor(act:Activity,addOrReplace:String)
    {
        this.act=act
        this.addOrReplace=addOrReplace
    }

    constructor(con:Context,addOrReplace:String)
    {
        this.con=con
        this.addOrReplace=addOrReplace
    }


    fun initFragment(fragment: Fragment?, addToBackStack: Boolean, manager: FragmentManager, tag: String? = null)
    {
        // A null fragment makes the call do nothing, and no transaction is begun.
        if (fragment != null)
        {
            val ft: FragmentTransaction = manager.beginTransaction()
            if (addOrReplace.equals("add",true))
                ft.add(R.id.frameLayout, fragment, tag)
            else
                ft.replace(R.id.frameLayout, fragment, tag)
            if (addToBackStack)
                // The same tag names both the fragment and the back stack entry.
                ft.addToBackStack(tag)
            // commit schedules the transaction to run later on the main thread instead of running
            // it at once.
            ft.commit()
        }
    }
}
