package micposts;

import app.ads.SearchFragment;

/** The Mic search screen's fragment ({@link SearchFragment}), under the name its activity opens. */
public class MicPostSearchFragment extends SearchFragment {
}
