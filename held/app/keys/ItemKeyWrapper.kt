/*
 * Makes wrappers equal, and hash alike, exactly when their wrapped items are equal.
 */
package app.keys

import model.Item

class ItemKeyWrapper(val item: Item) : KeyBase() {
    override fun equals(other: Any?): Boolean {
        return other is ItemKeyWrapper && other.item == item
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }
}
