/*
 * Gives each grid index a content type; every index yields null.
 */
package com.ixrebex.onelauncher

internal class AppSelectorItemsIndexedContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
