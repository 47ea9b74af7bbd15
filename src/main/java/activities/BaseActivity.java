package activities;

/**
 * The module screens' base activity as the Mub search names it: it reads the shared
 * {@code requestCode} of {@link base.BaseActivity}.
 */
public abstract class BaseActivity extends base.BaseActivity {
}
