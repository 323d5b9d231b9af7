/*
 * Mutable holder of four text fields (title, desc, type and date), each starting empty.
 */
package com.melveno.Model

class NotificationModel {
    var title: String = ""

    var desc:String = ""
    var type:String = ""
    var date:String = ""
}
