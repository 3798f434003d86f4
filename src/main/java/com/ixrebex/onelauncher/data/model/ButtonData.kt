package com.ixrebex.onelauncher.data.model

/** Part of LauncherResponse; the launcher reads none of its fields yet. */
class ButtonData
