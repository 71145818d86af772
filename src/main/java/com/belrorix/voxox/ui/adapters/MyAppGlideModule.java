package com.belrorix.voxox.ui.adapters;

import imaging.BaseGlideModule;

/**
 * Empty subclass; all Glide setup comes from BaseGlideModule.
 */
public final class MyAppGlideModule extends BaseGlideModule {
}
