package com.belrorix.voxox.ui.adapters;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty subclass; all Glide setup comes from Glide's AppGlideModule defaults.
 */
public final class MyAppGlideModule extends AppGlideModule {
}
