/*
 * Maps an index to its content type by applying contentType to items[index].
 */
package com.ixrebex.onelauncher

internal class BottomAppsAreaItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
