/*
 * A plain id and title pair, both empty strings until assigned.
 */
package com.melveno.Model

class BasicModel {
    var id:String =""
    var title: String=""
}
