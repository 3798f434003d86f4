@file:JvmName("DrawScopeSize")

package com.ixrebex.onelauncher.tmdb

import androidx.compose.ui.graphics.drawscope.DrawScope

// The draw size for Java callers, which cannot reach the mangled members of Compose's Size.

fun width(scope: DrawScope): Float = scope.size.width

fun height(scope: DrawScope): Float = scope.size.height
