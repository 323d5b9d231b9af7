/*
 * Supplies the two offer tabs to a FragmentPagerAdapter, with a fresh fragment for each requested
 * position.
 */
package com.melveno.Adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.melveno.Nishant.Fragments_Loot_Offers
import com.melveno.Nishant.Fragments_Shoping_Offers

class Adapter_Tab_Lootoffer(private val myContext: Context, fm: FragmentManager, internal var totalTabs: Int) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> {
                return Fragments_Loot_Offers()
            }
            1 -> {
                return Fragments_Shoping_Offers()
            }
            else -> return null

        }
    }

    /**
     * The count comes from the caller, so for any totalTabs above 2 the pager requests positions
     * that getItem answers with null.
     */
    override fun getCount(): Int {
        return totalTabs
    }
}
