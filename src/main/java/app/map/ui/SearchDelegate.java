/*
 * Drives the map's search screen: entering and leaving search mode, showing recent history,
 * debouncing typed queries, and switching the list screen between its spinner, message,
 * single-result and list states. enterSearchMode locks the drawer, loads up to five recent entries
 * and attaches the text watcher. Typing posts a delayed search on the shared handler, and
 * runSearch either shows a parsed coordinate or filters the suggestion adapter. Search mode is
 * written into the instance state bundle and restored by entering search mode again and rerunning
 * the current text.
 */
package app.map.ui;

import android.view.View;
import androidx.appcompat.app.ActionBar;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.google.android.material.card.MaterialCardView;
import com.what3words.javasdk.IEngine;

import app.cache.tile.Coordinate;
import shared.utils.CommonUtils;
import app.gallery.SearchSuggestionAdapter;
import app.map.overlay2.FeatureTouchController;
import app.mapdb.MapDatabase;
import app.view.binding.ListScreenBinding;

import java.util.ArrayList;

public class SearchDelegate extends BaseFragment {
    public final MainActivity2 activity;
    public final ListScreenBinding binding;
    public final EditText searchEditText;
    public final SearchSuggestionAdapter resultsAdapter;
    /**
     * Set by enterSearchMode and cleared by exitSearchMode. Its value is what onSaveInstanceState
     * stores.
     */
    public boolean inSearchMode = false;
    /**
     * The text watcher posts and cancels debounced searches on this handler, so it must be set
     * before the user types.
     */
    public Handler handler;
    /**
     * Holds the last posted search so that the next edit can cancel it.
     */
    public Runnable pendingSearch;
    public IEngine what3WordsEngine;

    public SearchDelegate(MainActivity2 mainActivity2) {
        activity = mainActivity2;
        binding = mainActivity2.ui.listScreen;
        // runOnUiThread runs these setup steps at once when called on the UI thread, and queues
        // them otherwise.
        mainActivity2.runOnUiThread(new CreateHandlerRunnable(this));
        searchEditText = mainActivity2.findViewById(R.id.toolbarSearchEditText);
        // SearchDelegateListener gives the adapter a way to reach this delegate.
        resultsAdapter = new SearchSuggestionAdapter(mainActivity2, R.layout.activity_main_search_results_address_list_item, new SearchDelegateListener(this));
        binding.listView.setAdapter(resultsAdapter);
        mainActivity2.runOnUiThread(new SearchListenersRunnable(this));
    }

    /**
     * Pausing hides the note card, and stopping shows it again.
     */
    @Override
    public void onPause() {
        ((MaterialCardView) binding.noteText.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        ((MaterialCardView) binding.noteText.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the bundle written by onSaveInstanceState. If search mode was on, it enters search
     * mode and searches the current text again.
     */
    @Override
    public void onSaveState(Bundle bundle) {
        if (bundle != null && bundle.containsKey("searchDelegateState")) {
            Bundle state = bundle.getBundle("searchDelegateState");
            if (state.getBoolean("isInSearchMode", false)) {
                enterSearchMode();
                runSearch();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Bundle state = new Bundle();
        state.putBoolean("isInSearchMode", inSearchMode);
        bundle.putBundle("searchDelegateState", state);
    }

    /**
     * Text that parses as a coordinate skips the adapter and shows the single-result card. Other
     * non-empty text shows the spinner and filters the adapter. Empty text only hides the
     * keyboard.
     */
    public final void runSearch() {
        String query = searchEditText.getText().toString();
        Coordinate coordinate = Coordinate.parse(query);
        if (coordinate != null) {
            showSearchResultsMode();
            // The parsed coordinate travels with the card as its tag.
            binding.cardView.setTag(coordinate);
        } else if (query.length() > 0) {
            binding.spinner.setVisibility(View.VISIBLE);
            ((MaterialCardView) binding.titleText.getParent()).setVisibility(View.GONE);
            binding.cardView.setVisibility(View.GONE);
            ((MaterialCardView) binding.listView.getParent().getParent()).setVisibility(View.GONE);
            // Filter.filter works asynchronously, so this method returns before any results exist.
            resultsAdapter.getFilter().filter(query);
        }
        CommonUtils.hideKeyboard(activity);
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. The scrim and the header panel always change
     * together.
     */
    public final void setResultsVisible(boolean visible) {
        activity.ui.searchScrim.setVisibility(visible ? 0 : 8);
        binding.headerPanel.setVisibility(!visible ? 8 : 0);
    }

    /**
     * Each of the three show methods sets the same four views (spinner, message card, result card,
     * list card), leaving exactly one card visible. runSearch leaves only the spinner visible.
     */
    public final void showSearchResultsMode() {
        binding.spinner.setVisibility(View.GONE);
        ((MaterialCardView) binding.titleText.getParent()).setVisibility(View.GONE);
        binding.cardView.setVisibility(View.VISIBLE);
        ((MaterialCardView) binding.listView.getParent().getParent()).setVisibility(View.GONE);
    }

    public final void showHistoryMode() {
        binding.spinner.setVisibility(View.GONE);
        ((MaterialCardView) binding.titleText.getParent()).setVisibility(View.GONE);
        binding.cardView.setVisibility(View.GONE);
        ((MaterialCardView) binding.listView.getParent().getParent()).setVisibility(View.VISIBLE);
        binding.bodyPanel.setVisibility(View.VISIBLE);
        binding.statusText.setText(R.string.main_activity_search_results_title_bar_title_history);
    }

    /**
     * The icon is decoded to a bitmap and placed to the left of the message text.
     */
    public final void showMessage(int iconRes, int messageRes) {
        binding.spinner.setVisibility(View.GONE);
        ((MaterialCardView) binding.titleText.getParent()).setVisibility(View.VISIBLE);
        binding.cardView.setVisibility(View.GONE);
        ((MaterialCardView) binding.listView.getParent().getParent()).setVisibility(View.GONE);
        binding.titleText.setText(messageRes);
        binding.titleText.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.activity.getResources(), BitmapFactory.decodeResource(this.activity.getResources(), iconRes)), null, null, null);
    }

    public final void enterSearchMode() {
        // Does nothing when getSupportActionBar() returns null; the flag, drawer and listeners then
        // stay as they were.
        if (activity.getSupportActionBar() != null) {
            inSearchMode = true;
            activity.drawerDelegate.lockDrawer();
            activity.drawerDelegate.setDrawerIndicatorEnabled(true);
            activity.invalidateOptionsMenu();
            SearchSuggestionAdapter searchSuggestionAdapter = resultsAdapter;
            FeatureTouchController featureTouchController = activity.mapDelegate.msaMap;
            // The search bounds are null when there is no map controller, otherwise they are the
            // visible map bounds. The adapter also gets the current zoom.
            searchSuggestionAdapter.searchBounds = featureTouchController == null ? null : featureTouchController.getVisibleBounds();
            resultsAdapter.mapZoom = activity.mapDelegate.getCurrentZoom();
            // Up to five of the most recent entries. The watcher below keeps this list and shows
            // it again whenever the field is cleared.
            ArrayList recentSearchHistory = MapDatabase.getInstance(activity).getRecentSearchHistory(5);
            setResultsVisible(true);
            binding.buttonRow.setVisibility(View.GONE);
            // The note card is shown only while no network is available.
            if (!CommonUtils.isNetworkAvailable(activity)) {
                ((MaterialCardView) binding.noteText.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((MaterialCardView) binding.noteText.getParent()).setVisibility(View.GONE);
            }
            if (recentSearchHistory.size() > 0) {
                showHistoryMode();
                // Example: with 5 stored entries the second button stays hidden; with 6 or more it
                // appears, because only five are listed.
                if (MapDatabase.getInstance(activity).countSearchHistory() < 6) {
                    binding.secondButton.setVisibility(View.GONE);
                } else {
                    binding.secondButton.setVisibility(View.VISIBLE);
                }
                resultsAdapter.clear();
                resultsAdapter.addAll(recentSearchHistory);
                // The height update waits for the pre-draw pass, once the list has laid out its
                // new items.
                CommonUtils.runAfterPreDraw(binding.listView, new HeightUpdateRunnable(this));
            } else {
                // With no history, the field gets focus and the keyboard, and the empty-history
                // message is shown.
                searchEditText.requestFocus();
                CommonUtils.showSoftKeyboard(activity, searchEditText);
                showMessage(R.drawable.ic_action_history_dark, R.string.main_activity_search_message_empty_history);
            }
            // The watcher keeps the history list loaded by this call, so clearing the field shows
            // that list rather than a freshly read one.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    SearchDelegate searchDelegate = SearchDelegate.this;
                    // Each edit first cancels the pending search, so only the last edit's search
                    // can run.
                    searchDelegate.handler.removeCallbacks(searchDelegate.pendingSearch);
                    // Empty text brings back the history or the empty message and posts no search.
                    if (editable.length() == 0) {
                        if (recentSearchHistory.size() > 0) {
                            SearchDelegate.this.showHistoryMode();
                            SearchDelegate.this.resultsAdapter.clear();
                            SearchDelegate.this.resultsAdapter.addAll(recentSearchHistory);
                            CommonUtils.runAfterPreDraw(SearchDelegate.this.binding.listView, new ScheduledRemovalTask(SearchDelegate.this));
                            return;
                        }
                        SearchDelegate.this.showMessage(R.drawable.ic_action_history_dark, R.string.main_activity_search_message_empty_history);
                        return;
                    }
                    // Debounce: search only once typing has paused for 500 ms.
                    SearchDelegate owner = SearchDelegate.this;
                    // Example: three quick keystrokes post a search twice and cancel it twice.
                    // Only the third search runs, 500 ms after the last key.
                    owner.pendingSearch = new SearchTextRunnable(SearchDelegate.this, editable);
                    owner.handler.postDelayed(owner.pendingSearch, 500);
                }
            });
            searchEditText.setOnEditorActionListener(new SearchActionListener(this));
        }
    }

    public void exitSearchMode() {
        // Acts only when getSupportActionBar() is non-null. inSearchMode is cleared last.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Clearing the text fires the watcher, which cancels any pending search and shows the
            // history or the empty message before the panel is hidden.
            searchEditText.setText("");
            CommonUtils.hideKeyboard(activity);
            activity.drawerDelegate.unlockDrawer();
            activity.drawerDelegate.setDrawerIndicatorEnabled(false);
            actionBar.getCustomView().findViewById(R.id.toolbarSearchEditText).clearFocus();
            setResultsVisible(false);
            // The button row is hidden on exit, as it is on entry.
            binding.buttonRow.setVisibility(View.GONE);
            activity.invalidateOptionsMenu();
            inSearchMode = false;
        }
    }
}
