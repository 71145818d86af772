package app.domain;

import android.text.TextUtils;

public class OpenSourceLibrary {

    private final String name;
    private final String url;
    private final String copyright;
    private final String licenseInfo;

    @Override
    public String toString() {
        String result = "";
        result += "OpenSourceLibraryAbout { ";
        result += "{name : "+ this.getName() +"} ";
        result += "{url : "+ this.getUrl() +"} ";
        result += "{copyright : "+ this.getCopyright() +"} ";
        result += "{licenseInfo : "+ this.getLicenseInfo() +"} ";
        return result;
    }

    /**
     * Throws ExceptionInInitializerError when name or url is null or empty. This is an Error
     * rather than an Exception, so a catch (Exception) block will not catch it.
     */
    private OpenSourceLibrary(OpenSourceLibraryBuilder builder) throws ExceptionInInitializerError
    {
        if (TextUtils.isEmpty(builder.name) || TextUtils.isEmpty(builder.url)) {
            throw new ExceptionInInitializerError("Object missing required parameters");
        }

        name = builder.name;
        url = builder.url;
        copyright = builder.copyright;
        licenseInfo = builder.licenseInfo;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getLicenseInfo() {
        return licenseInfo;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public static class OpenSourceLibraryBuilder {
        /**
         * Protected, so builder subclasses and this package can set these directly without the
         * setters.
         */
        protected String name;
        protected String url;
        protected String copyright;
        protected String licenseInfo;

        public OpenSourceLibrary build() {
            return new OpenSourceLibrary(this);
        }

        public OpenSourceLibraryBuilder setCopyright(String copyright) {
            this.copyright = copyright;
            return this;
        }

        public OpenSourceLibraryBuilder setLicenseInfo(String licenseInfo) {
            this.licenseInfo = licenseInfo;
            return this;
        }

        public OpenSourceLibraryBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public OpenSourceLibraryBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
