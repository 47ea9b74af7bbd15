package base;

/**
 * The base of the Mub search and the Muv recent and saved lists: {@link app.premium.dialog.BaseFragment},
 * which also keeps the host's "is_go_home" extra under the name the Mub search reads.
 */
public class BaseFragment extends app.premium.dialog.BaseFragment {
}
