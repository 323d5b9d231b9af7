/*
 * Mutable record whose image is typed Any, with count starting at "0" and type at "Likes".
 */
package com.melveno.Model

class SocialMediaModel {
    var image:Any = ""
    var count = "0"
    var type = "Likes"
    var name = ""
    var url = ""
}
