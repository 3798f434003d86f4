/*
 * Maps an index to a lazy-list key by applying key to that item.
 */
package com.ixrebex.onelauncher

internal class BottomAppsAreaItemsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
