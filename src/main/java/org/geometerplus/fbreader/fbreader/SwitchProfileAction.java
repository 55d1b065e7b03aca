package org.geometerplus.fbreader.fbreader;

/**
 * Reader action: switches the reading theme (colour profile) and repaints the page.
 */
class SwitchProfileAction extends FBAction {
    private final String myProfileName;

    SwitchProfileAction(FBReaderApp fbreader, String profileName) {
        super(fbreader);
        myProfileName = profileName;
    }

    @Override
    public boolean isVisible() {
        return !myProfileName.equals(Reader.getColorProfileName());
    }

    @Override
    protected void run(Object... params) {
        Reader.setColorProfileName(myProfileName);
        Reader.resetViewWidget();
    }
}
