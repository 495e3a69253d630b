/*
 * Wraps the DetailBook screen so partner rows and dialog listeners can reach its context.
 */
package actions;

import id.weldelin.kbk2256730.main.DetailBook;

/**
 * The owner of a reading-partner list: the DetailBook screen that shows the partners.
 */
public class PartnerListCallback {
    public final DetailBook activity;

    public PartnerListCallback(DetailBook activity) {
        this.activity = activity;
    }
}
