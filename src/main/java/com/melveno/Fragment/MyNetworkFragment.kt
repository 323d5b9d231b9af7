package com.melveno.Fragment

/**
 * File-private argument keys. ReferNEarn.kt declares its own constants with the same names.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
