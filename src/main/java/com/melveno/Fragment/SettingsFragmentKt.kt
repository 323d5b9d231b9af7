@file:JvmName("SettingsFragmentKt")

package com.melveno.Fragment

/**
 * Private top-level constants compile into the class named SettingsFragmentKt.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
