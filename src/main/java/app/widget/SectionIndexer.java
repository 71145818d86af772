package app.widget;

/**
 * A list whose rows fall into sections, such as contacts under their first letter.
 */
public interface SectionIndexer {

    /**
     * The section label shown for the row at the given position.
     */
    String getSectionText(int position);
}
