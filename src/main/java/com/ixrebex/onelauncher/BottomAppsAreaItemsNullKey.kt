/*
 * A key function that ignores its argument and always returns null.
 */
package com.ixrebex.onelauncher

internal object BottomAppsAreaItemsNullKey : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
