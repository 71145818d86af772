/*
 * Holds one option of an IVR menu in final fields filled once through the nested
 * IvrMenuOptionBuilder. Callers set the values they have in any order and call build, and the
 * private constructor copies all thirteen fields across. Each value is kept as a String exactly as
 * given.
 */
package app.domain;

/**
 * One option of an IVR menu: the key a caller presses and the action it starts.
 */
public final class IvrMenuOption {

    private final String optionId;
    /**
     * The option is linked to its menu only by this id value; no reference to an IvrMenu object is
     * kept.
     */
    private final String menuId;
    private final String name;
    /**
     * The key is text, so a key such as "1" or "*" is stored exactly as given, with no parsing.
     */
    private final String optionKey;
    private final String actionTypeId;
    private final String actionCommand;
    private final String promptFileId;
    private final String created;
    private final String modified;
    private final String promptFilepath;
    private final String promptDisplayName;
    private final String promptExtension;
    private final String promptText;

    /**
     * Private, so options can only be made through the builder; it reads the builder's private
     * fields directly, which the nesting allows.
     */
    private IvrMenuOption(final IvrMenuOptionBuilder builder) {
        optionId = builder.optionId;
        menuId = builder.menuId;
        name = builder.name;
        optionKey = builder.optionKey;
        actionTypeId = builder.actionTypeId;
        actionCommand = builder.actionCommand;
        promptFileId = builder.promptFileId;
        created = builder.created;
        modified = builder.modified;
        promptFilepath = builder.promptFilepath;
        promptDisplayName = builder.promptDisplayName;
        promptExtension = builder.promptExtension;
        promptText = builder.promptText;
    }

    /**
     * All fields start null, any setter may be called more than once with the last value kept, and
     * build checks nothing, so an option built without any setter calls has every field null.
     */
    public static final class IvrMenuOptionBuilder {

        private String optionId;
        private String menuId;
        private String name;
        private String optionKey;
        private String actionTypeId;
        private String actionCommand;
        private String promptFileId;
        private String created;
        private String modified;
        private String promptFilepath;
        private String promptDisplayName;
        private String promptExtension;
        private String promptText;

        public IvrMenuOptionBuilder setOptionId(final String optionId) {
            this.optionId = optionId;
            return this;
        }

        public IvrMenuOptionBuilder setMenuId(final String menuId) {
            this.menuId = menuId;
            return this;
        }

        public IvrMenuOptionBuilder setName(final String name) {
            this.name = name;
            return this;
        }

        public IvrMenuOptionBuilder setOptionKey(final String optionKey) {
            this.optionKey = optionKey;
            return this;
        }

        public IvrMenuOptionBuilder setActionTypeId(final String actionTypeId) {
            this.actionTypeId = actionTypeId;
            return this;
        }

        public IvrMenuOptionBuilder setActionCommand(final String actionCommand) {
            this.actionCommand = actionCommand;
            return this;
        }

        public IvrMenuOptionBuilder setPromptFileId(final String promptFileId) {
            this.promptFileId = promptFileId;
            return this;
        }

        public IvrMenuOptionBuilder setCreated(final String created) {
            this.created = created;
            return this;
        }

        public IvrMenuOptionBuilder setModified(final String modified) {
            this.modified = modified;
            return this;
        }

        public IvrMenuOptionBuilder setPromptFilepath(final String promptFilepath) {
            this.promptFilepath = promptFilepath;
            return this;
        }

        public IvrMenuOptionBuilder setPromptDisplayName(final String promptDisplayName) {
            this.promptDisplayName = promptDisplayName;
            return this;
        }

        public IvrMenuOptionBuilder setPromptExtension(final String promptExtension) {
            this.promptExtension = promptExtension;
            return this;
        }

        public IvrMenuOptionBuilder setPromptText(final String promptText) {
            this.promptText = promptText;
            return this;
        }

        /**
         * Each call returns a new option from the builder's current state. Every field is an
         * immutable String, so options built from the same builder share no mutable state.
         */
        public IvrMenuOption build() {
            return new IvrMenuOption(this);
        }
    }
}
