/*
 * Pairs a banner image, defaulting to a placeholder drawable, with its link.
 */
package com.melveno.Model

import com.melveno.R

class BannerModel {
    var image:Any = R.drawable.ic_placeholder_rect
    var link:String =""
}
