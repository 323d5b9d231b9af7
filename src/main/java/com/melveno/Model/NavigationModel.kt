/*
 * Pairs a title string with an icon typed Any, both starting as empty strings.
 */
package com.melveno.Model

class NavigationModel {
    var icon: Any = ""
    var title: String = ""
}
