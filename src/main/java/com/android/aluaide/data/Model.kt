/*
 * The code history of one file: its snapshots, oldest first.
 */
package com.android.aluaide.data

class Model {
    var file: String? = null
    var list: MutableList<Item> = ArrayList()

    class Item {
        var timestamp: Long? = null
        var data: String? = null
        var md5: String? = null
    }
}
