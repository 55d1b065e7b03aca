// Stand-in for the Flyme appcompat AppCompatActivity: the support AppCompatActivity whose action bar has the Flyme type.
package flyme.support.v7.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
    private ActionBar mActionBar;

    @Override
    public ActionBar getSupportActionBar() {
        android.support.v7.app.ActionBar bar = super.getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (mActionBar == null || mActionBar.getSupportBar() != bar) {
            mActionBar = new ActionBar(this, bar);
        }
        return mActionBar;
    }

    /** Flyme lets an activity ask for the split action bar; the window takes the option. */
    public void setUiOptions(int uiOptions) {
        getWindow().setUiOptions(uiOptions);
    }
}
