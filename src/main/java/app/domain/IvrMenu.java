/*
 * Holds one IVR menu of a company in final fields filled once through the nested IvrMenuBuilder.
 * Callers set the values they have in any order and call build, and the private constructor copies
 * each builder field across. Every scalar value, including ids, timestamps and the repeat count,
 * is kept as a String exactly as given. The menu's options come with it as a list of
 * IvrMenuOption.
 */
package app.domain;

import java.util.List;

/**
 * An IVR menu (virtual receptionist) of the company with its options.
 */
public final class IvrMenu {

    /**
     * Each field is final and set only by the constructor, so a built menu's string values do not
     * change; the options list is the one exception.
     */
    private final String companyAccountId;
    private final String menuId;
    private final String companyId;
    private final String name;
    private final String promptFileId;
    private final String digitalGreetingFileId;
    private final String personalGreetingFileId;
    private final String uploadGreetingFileId;
    private final String ttsVoice;
    private final String ttsLanguage;
    private final String faxEmail;
    private final String repeatCount;
    private final String created;
    private final String modified;
    private final String promptFilepath;
    private final String promptDisplayName;
    private final String promptExtension;
    private final String promptText;
    /**
     * This is the same list object the builder held, so adding to or removing from that list after
     * build also changes this menu.
     */
    private final List<IvrMenuOption> options;

    /**
     * Private, so menus can only be made through the builder; it reads the builder's private
     * fields directly, which the nesting allows.
     */
    private IvrMenu(final IvrMenuBuilder builder) {
        companyAccountId = builder.companyAccountId;
        menuId = builder.menuId;
        companyId = builder.companyId;
        name = builder.name;
        promptFileId = builder.promptFileId;
        digitalGreetingFileId = builder.digitalGreetingFileId;
        personalGreetingFileId = builder.personalGreetingFileId;
        uploadGreetingFileId = builder.uploadGreetingFileId;
        ttsVoice = builder.ttsVoice;
        ttsLanguage = builder.ttsLanguage;
        faxEmail = builder.faxEmail;
        repeatCount = builder.repeatCount;
        created = builder.created;
        modified = builder.modified;
        promptFilepath = builder.promptFilepath;
        promptDisplayName = builder.promptDisplayName;
        promptExtension = builder.promptExtension;
        promptText = builder.promptText;
        options = builder.options;
    }

    /**
     * Every field starts null, including options, and each setter may be called any number of
     * times with the last value kept. build checks nothing and requires nothing, so a menu built
     * without any setter calls has every value null.
     */
    public static final class IvrMenuBuilder {

        private String companyAccountId;
        private String menuId;
        private String companyId;
        private String name;
        private String promptFileId;
        private String digitalGreetingFileId;
        private String personalGreetingFileId;
        private String uploadGreetingFileId;
        private String ttsVoice;
        private String ttsLanguage;
        private String faxEmail;
        private String repeatCount;
        private String created;
        private String modified;
        private String promptFilepath;
        private String promptDisplayName;
        private String promptExtension;
        private String promptText;
        private List<IvrMenuOption> options;

        public IvrMenuBuilder setCompanyAccountId(final String companyAccountId) {
            this.companyAccountId = companyAccountId;
            return this;
        }

        public IvrMenuBuilder setMenuId(final String menuId) {
            this.menuId = menuId;
            return this;
        }

        public IvrMenuBuilder setCompanyId(final String companyId) {
            this.companyId = companyId;
            return this;
        }

        public IvrMenuBuilder setName(final String name) {
            this.name = name;
            return this;
        }

        public IvrMenuBuilder setPromptFileId(final String promptFileId) {
            this.promptFileId = promptFileId;
            return this;
        }

        public IvrMenuBuilder setDigitalGreetingFileId(final String digitalGreetingFileId) {
            this.digitalGreetingFileId = digitalGreetingFileId;
            return this;
        }

        public IvrMenuBuilder setPersonalGreetingFileId(final String personalGreetingFileId) {
            this.personalGreetingFileId = personalGreetingFileId;
            return this;
        }

        public IvrMenuBuilder setUploadGreetingFileId(final String uploadGreetingFileId) {
            this.uploadGreetingFileId = uploadGreetingFileId;
            return this;
        }

        public IvrMenuBuilder setTtsVoice(final String ttsVoice) {
            this.ttsVoice = ttsVoice;
            return this;
        }

        public IvrMenuBuilder setTtsLanguage(final String ttsLanguage) {
            this.ttsLanguage = ttsLanguage;
            return this;
        }

        public IvrMenuBuilder setFaxEmail(final String faxEmail) {
            this.faxEmail = faxEmail;
            return this;
        }

        public IvrMenuBuilder setRepeatCount(final String repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public IvrMenuBuilder setCreated(final String created) {
            this.created = created;
            return this;
        }

        public IvrMenuBuilder setModified(final String modified) {
            this.modified = modified;
            return this;
        }

        public IvrMenuBuilder setPromptFilepath(final String promptFilepath) {
            this.promptFilepath = promptFilepath;
            return this;
        }

        public IvrMenuBuilder setPromptDisplayName(final String promptDisplayName) {
            this.promptDisplayName = promptDisplayName;
            return this;
        }

        public IvrMenuBuilder setPromptExtension(final String promptExtension) {
            this.promptExtension = promptExtension;
            return this;
        }

        public IvrMenuBuilder setPromptText(final String promptText) {
            this.promptText = promptText;
            return this;
        }

        /**
         * Keeps the caller's list itself, not a copy; passing null leaves options null in the
         * built menu.
         */
        public IvrMenuBuilder setOptions(final List<IvrMenuOption> options) {
            this.options = options;
            return this;
        }

        /**
         * Each call makes a new menu from the builder's current state, so one builder can produce
         * several menus, and those menus share the same options list.
         */
        public IvrMenu build() {
            return new IvrMenu(this);
        }
    }
}
