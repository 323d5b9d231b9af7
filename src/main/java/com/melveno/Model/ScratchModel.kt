/*
 * Holds an id and an amount as strings, plus a scratched flag that starts false.
 */
package com.melveno.Model

class ScratchModel {
    var scratched = false
    var id = ""
    var amount = ""

}
