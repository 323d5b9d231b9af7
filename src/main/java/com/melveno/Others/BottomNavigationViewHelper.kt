/*
 * Turns off the shifting animation of a BottomNavigationView by setting the private mShiftingMode
 * field of its menu view through reflection, then turning off shifting on each item. The field
 * lookup and write are inside a try block, so a missing field or refused access is only logged and
 * leaves the items unchanged.
 */
package com.melveno.Others

import android.annotation.SuppressLint
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.util.Log

object BottomNavigationViewHelper
{

    @SuppressLint("RestrictedApi")
    fun disableShiftMode(view: BottomNavigationView)
    {
        // The first child is cast outside the try block, so a child of another type throws
        // ClassCastException to the caller instead of being logged.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try
        {
            // getDeclaredField searches only the runtime class itself, not its superclasses;
            // NoSuchFieldException skips the whole item loop.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            // Accessibility is restored after the write, and the field keeps the false value.
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount)
            {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                // set once again checked value, so view will be updated
                item.setChecked(item.itemData.isChecked)
            }
        }
        catch (e: NoSuchFieldException)
        {
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        }
        catch (e: IllegalAccessException)
        {
            Log.e("BNVHelper", "Unable to change value of shift mode", e)
        }

    }
}
