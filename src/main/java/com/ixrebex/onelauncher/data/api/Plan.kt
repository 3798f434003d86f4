package com.ixrebex.onelauncher.data.api

/** A plan from the panel's plans list. */
data class Plan(
    val id: Int,
    val name: String,
    val price: String
)
