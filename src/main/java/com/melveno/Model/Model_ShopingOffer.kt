/*
 * Holds one shopping offer; every field is nullable but starts as an empty string.
 */
package com.melveno.Model

class Model_ShopingOffer {

    var offer_id: String? = ""
    var title_Shop: String? = ""
    var date_Shop: String? = ""
    var description_Shop: String? = ""
    var link_Shop: String? = ""
    var youtube_link: String? = ""
    var type: String? = ""

}
