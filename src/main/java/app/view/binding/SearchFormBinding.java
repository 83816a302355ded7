/*
 * Binds the search_form layout rooted at a NestedScrollView, holding a search field, a filter
 * chip, from, to and note inputs, and two RecyclerViews. inflate() builds the layout and passes
 * its root to bind(), which finds each child by id and calls the constructor. getRoot() hands back
 * the root view for placing on screen.
 */
package app.view.binding;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.at.prironor.R;

public final class SearchFormBinding {
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final Chip filterChip;

  @NonNull
  public final TextInputEditText fromInput;

  @NonNull
  public final TextInputEditText toInput;

  @NonNull
  public final RecyclerView suggestionList;

  @NonNull
  public final RecyclerView resultList;

  @NonNull
  public final TextInputEditText noteInput;

  public SearchFormBinding(@NonNull NestedScrollView scrollView,
      @NonNull AutoCompleteTextView searchInput, @NonNull Chip filterChip,
      @NonNull TextInputEditText fromInput, @NonNull TextInputEditText toInput,
      @NonNull RecyclerView suggestionList, @NonNull TextView emptyText,
      @NonNull RecyclerView resultList, @NonNull TextInputEditText noteInput) {
    this.scrollView = scrollView;
    this.searchInput = searchInput;
    this.filterChip = filterChip;
    this.fromInput = fromInput;
    this.toInput = toInput;
    this.suggestionList = suggestionList;
    this.resultList = resultList;
    this.noteInput = noteInput;
  }

  /**
   * The returned scrollView is the same view bind() cast from rootView, so it is the top of this
   * layout's tree.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return scrollView;
  }

  @NonNull
  public static SearchFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only shapes the root's layout params here. The root is added only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.search_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFormBinding bind(@NonNull View rootView) {
    // fromInput, toInput and noteInput are all TextInputEditText, and suggestionList and
    // resultList are both RecyclerView, so these lookups must stay in constructor order. A missing
    // id yields null in its field.
    return new SearchFormBinding(
        (NestedScrollView) rootView,
        (AutoCompleteTextView) rootView.findViewById(R.id.searchInput),
        (Chip) rootView.findViewById(R.id.filterChip),
        (TextInputEditText) rootView.findViewById(R.id.fromInput),
        (TextInputEditText) rootView.findViewById(R.id.toInput),
        (RecyclerView) rootView.findViewById(R.id.suggestionList),
        (TextView) rootView.findViewById(R.id.emptyText),
        (RecyclerView) rootView.findViewById(R.id.resultList),
        (TextInputEditText) rootView.findViewById(R.id.noteInput));
  }

}
