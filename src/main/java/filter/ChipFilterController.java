/*
 * Shows filter values as removable chips in a ChipGroup and, when there is more than one, hides
 * all but the first behind a toggle chip. setChips copies the items and rebuilds the group. A
 * close-icon tap, or selectChip with a key, removes that chip and passes its key to the removal
 * listener. Chips are cached by key in chipsByKey, so each rebuild reuses the same Chip objects.
 * The toggle chip is added last and switches between collapsed and expanded, changing its text to
 * match.
 */
package filter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.transition.TransitionManager;

import com.valritix.mbcphone.siab.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChipFilterController implements View.OnClickListener {
	private final ViewGroup container;
	private final ViewGroup parent;
	private final ChipGroup chipGroup;
	private final ChipRemovalListener listener;
	private final String showAllText;
	private final String hideText;
	private final Chip showAllChip;
	private final List<FilterPanel.FilterChip> chips;
	private final Map<String, Chip> chipsByKey;
	// true while all chips except the first one are hidden
	private boolean collapsed;

	/**
	 * container is the root used for animated transitions. The second ViewGroup must contain the
	 * chip_group view, and it is hidden whenever no chips remain.
	 */
	public ChipFilterController(ViewGroup container, ViewGroup listener, ChipRemovalListener onRemovedListener) {
		this.container = container;
		parent = listener;
		this.listener = onRemovedListener;
		chipGroup = parent.findViewById(R.id.chip_group);
		chips = new ArrayList<>();
		chipsByKey = new HashMap<>();
		showAllChip = createChip(false);
		showAllText = parent.getContext().getString(R.string.show_all);
		hideText = parent.getContext().getString(R.string.hide);
		bindShowAll();
	}

	/**
	 * Inflated with attachToRoot false so the caller decides when to add the chip. A closable chip
	 * responds only through its close icon, which leads to onClick. The non-closable toggle drops
	 * its icon and stays clickable.
	 */
	private Chip createChip(boolean closable) {
		Chip chip = (Chip) LayoutInflater.from(parent.getContext())
										 .inflate(R.layout.filter_chip, chipGroup, false);
		chip.setRippleColor(null);
		chip.setCheckable(false);
		chip.setClickable(!closable);

		if (closable) chip.setOnCloseIconClickListener(this);
		else chip.setCloseIcon(null);

		return chip;
	}

	/**
	 * Creates a closable chip on first use of a key. A key seen twice gets the same Chip instance.
	 */
	private Chip chipFor(String key) {
		Chip chip = chipsByKey.get(key);
		if (chip == null) {
			chip = createChip(true);
			chipsByKey.put(key, chip);
		}
		return chip;
	}

	private void onShowAllClicked(View v) {
		collapsed = !collapsed;
		toggleChipsVisibility();
	}

	private void bindShowAll() {
		showAllChip.setText(showAllText);
		showAllChip.setOnClickListener(this::onShowAllClicked);
	}

	private void rebuildChips() {
		// Every rebuild starts collapsed, which matches the toggle text set below.
		collapsed = true;
		chipGroup.removeAllViews();

		if (chips.isEmpty()) {
			parent.setVisibility(View.GONE);
			chipGroup.setVisibility(View.GONE);
			return;
		}

		parent.setVisibility(View.VISIBLE);
		chipGroup.setVisibility(View.VISIBLE);
		showAllChip.setText(showAllText);
		// With one item that chip is shown and no toggle is added. With three items, chip 0 is
		// visible, chips 1 and 2 are gone, and the toggle follows them.
		int chipVisibility = chips.size() > 1 ? View.GONE : View.VISIBLE;

		for (int i = 0; i < chips.size(); i++) {
			FilterPanel.FilterChip item = chips.get(i);
			CheckBox cb = chipFor(item.getName());
			cb.setText(item.getValue());
			// The tag carries the key that onClick reports and that selectChip searches by.
			cb.setTag(item.getName());
			cb.setVisibility(i == 0 ? View.VISIBLE : chipVisibility);
			chipGroup.addView(cb);
		}

		if (chips.size() > 1) chipGroup.addView(showAllChip);
	}

	private void toggleChipsVisibility() {
		// Fewer than two children means there is no toggle to update.
		if (chipGroup.getChildCount() < 2) return;

		String text = collapsed ? showAllText : hideText;
		TransitionManager.beginDelayedTransition(container);
		showAllChip.setText(text);
		int visibility = collapsed ? View.GONE : View.VISIBLE;

		// Skips index 0, which always stays visible, and the last child, which is the toggle chip
		// itself.
		for (int i = 1; i < chipGroup.getChildCount() - 1; i++) {
			chipGroup.getChildAt(i).setVisibility(visibility);
		}
	}

	/**
	 * Removes the chip with this tag exactly as a close-icon tap would, and notifies the listener.
	 * An unknown key does nothing.
	 */
	public void selectChip(String key) {
		View chip = chipGroup.findViewWithTag(key);
		if (chip != null) onClick(chip);
	}

	public void setChips(List<FilterPanel.FilterChip> items) {
		chips.clear();
		if (items != null) chips.addAll(items);
		rebuildChips();
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		// The listener is told before the view goes. A chip with an empty tag is removed without
		// any notice.
		if (!TextUtils.isEmpty(key) && listener != null) listener.onChipRemoved(key);

		TransitionManager.beginDelayedTransition(container);
		chipGroup.removeView(v);

		if (chipGroup.getChildCount() == 0) {
			parent.setVisibility(View.GONE);
			chipGroup.setVisibility(View.GONE);
		} else {
			// The new first chip may have been hidden while collapsed, so it is shown.
			chipGroup.getChildAt(0).setVisibility(View.VISIBLE);
			// Two children left means one chip plus the toggle, so the toggle is dropped.
			if (chipGroup.getChildCount() == 2) chipGroup.removeView(showAllChip);
		}
	}

	public interface ChipRemovalListener {
		void onChipRemoved(String key);
	}
}
