/*
 * An enum singleton of feature checks built from account restriction and session flags. Most
 * checks read those flags on every call, but featureLevel is a static set once when the class
 * initializes: 5 if message notifications can be shown, otherwise 4, and isFullLevel tests for 5.
 */
package app.ui;

public enum FeatureFlags {
    INSTANCE;

    /**
     * Fixed at class initialization, so later block changes don't alter it; for example, a
     * secondary block at startup gives 4 for the life of the process.
     */
    private static final int featureLevel = MessageManager.INSTANCE.canShowNotifications() ? 5 : 4;

    public boolean isBasicMode() {
        // True only when none of the four restrictions holds.
        return !(AccountRestrictions.INSTANCE.isRestrictedMode() || AccountRestrictions.INSTANCE.isAccountLimited() || AccountRestrictions.INSTANCE.isCarrierBlocked() ||
                AccountRestrictions.INSTANCE.isSecondaryBlocked());
    }

    public boolean isEnabledAlways() {
        return true;
    }

    public boolean isNotLimited() {
        return !AccountRestrictions.INSTANCE.isSecondaryBlocked();
    }

    public boolean isNotRestricted() {
        return !AccountRestrictions.INSTANCE.isRestricted();
    }

    public boolean isCallRecordingEnabled() {
        // Only the exact code "FEATURE_ENABLED" enables it; null or any other code gives false.
        return "FEATURE_ENABLED".equals(SessionManager2.INSTANCE.getCallRecordingBehaviorCode());
    }

    public boolean isConferenceMembersEnabled() {
        return "FEATURE_ENABLED".equals(SessionManager2.INSTANCE.getConferenceMembersBehaviorCode());
    }

    public boolean isFullLevel() {
        return 5 == featureLevel;
    }

    public boolean isAllowedRegion() {
        return !(AccountRestrictions.INSTANCE.isRegionBlocked() || AccountRestrictions.INSTANCE.isRestrictedMode());
    }

    public int getFeatureLevel() {
        return featureLevel;
    }

    public boolean isSupportedDevice() {
        return SessionManager2.INSTANCE.getPreference1006() && SessionManager2.INSTANCE.hasHelpCenterAuth();
    }
}
