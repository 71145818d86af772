package app.ui;

/**
 * What this build of the app offers. This is the standard build: no regional flavour, no custom
 * branding, email sign-in with sign-up.
 */
public enum AppFeatures {
    /**
     * Every answer is a constant for this build, so callers' branches for the other values never
     * run.
     */
    INSTANCE;

    public boolean isMalaysia() {
        return false;
    }

    public boolean isCostaRica() {
        return false;
    }

    public boolean hasCustomBranding() {
        return false;
    }

    public boolean isSignUpEnabled() {
        return true;
    }

    public boolean isDirectLogin() {
        return true;
    }

    public boolean isPhoneLogin() {
        return false;
    }

    public boolean isSocialLogin() {
        return false;
    }
}
