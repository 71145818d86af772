package app.domain;

/**
 * One row of the call-method list: a title, an optional description and whether it is chosen.
 */
public class CallMethodOption {

    /**
     * A new option has a null title and description and is unchecked until set.
     */
    private String title;
    private String description;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
