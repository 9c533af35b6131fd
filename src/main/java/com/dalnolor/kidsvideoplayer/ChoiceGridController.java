/*
 * Keeps the choice made in a grid of checkable track views, plus "all", "none" and toggle
 * checkboxes, and hands it to the host when the dialog button is pressed. Each view click changes
 * only allSelected and selection, then refreshViews redraws every check state from those two
 * fields. Grid views carry a Pair tag of group and track index, which the click handler reads to
 * build the selection. The dialog click passes mediaType and allSelected to host.o, then gives
 * host.p the selection if one exists, or calls host.e.
 */
package com.dalnolor.kidsvideoplayer;

import a5.e_2;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckedTextView;

import java.util.Arrays;

final class ChoiceGridController implements
		View.OnClickListener,
		DialogInterface.OnClickListener {

	/**
	 * updateSelection uses singleMode whenever exactly one track index is chosen, and multiMode
	 * for several indices while the toggle is checked.
	 */
	private static final a5.h_2.a_2 singleMode = new e_2.a_2();
	private static final a5.h_2.a_2 multiMode = new a5.g_2.a_2();

	private final a5.f_2 host;
	/**
	 * Used for a selection of several indices while the toggle is unchecked.
	 */
	private final a5.h_2.a_2 defaultMode;
	private boolean[] groupActive;
	private CheckedTextView[][] gridViews;
	private CheckedTextView allCheckbox;
	private CheckedTextView noneCheckbox;
	private CheckedTextView toggleCheckbox;
	private boolean allSelected;
	private a5.f_2.b_2 selection;
	private int mediaType;
	private m4.x_2 sourceData;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// host.o runs on every dialog click, before either host.p or host.e.
		host.o(mediaType, allSelected);
		if(selection != null)
			host.p(mediaType, sourceData, selection);
		else
			host.e(mediaType);
	}

	@Override
	public void onClick(View view) {
		if (view == allCheckbox) {
			allSelected = true;
			selection = null;
		} else if (view == noneCheckbox) {
			allSelected = false;
			selection = null;
		} else if (view == toggleCheckbox) {
			// CheckedTextView does not flip itself here, so the new state is the inverse of the
			// current one: the same group and indices are rebuilt under multiMode or defaultMode.
			// The toggle is only enabled while a selection exists, which refreshViews enforces.
			updateSelection(selection.b, selection.c, !toggleCheckbox.isChecked());
		} else {
			allSelected = false;
			Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
			int groupIndex = tag.first;
			int trackIndex = tag.second;
			// A fresh single-track selection replaces any other when the group is inactive,
			// nothing is selected, or the click lands in a different group than selection.b.
			if (!groupActive[groupIndex] || selection == null || selection.b != groupIndex) {
				// Handle selection for a new track.
				selection = new a5.f_2.b_2(singleMode, groupIndex, trackIndex);
			} else {
				// Handle selection for an existing track.
				boolean isSelected = ((CheckedTextView) view).isChecked();
				// isChecked still shows the state before this click, because refreshViews last set
				// it.
				int trackCount = selection.d;
				if (!isSelected) {
					updateSelection(groupIndex, withIndex(selection, trackIndex), toggleCheckbox.isChecked());
				} else if (trackCount == 1) {
					// Deselecting the only selected track.
					selection = null;
					// Unchecking the last remaining track falls back to "all" rather than to
					// "none".
					allSelected = true;
				} else {
					updateSelection(groupIndex, withoutIndex(selection, trackIndex), toggleCheckbox.isChecked());
				}
			}
		}
		refreshViews();
	}

	public ChoiceGridController(a5.f_2 host, a5.h_2.a_2 defaultMode) {
		this.host = host;
		this.defaultMode = defaultMode;
	}

	/**
	 * Appends without a duplicate check, for example {2, 5} plus 7 gives {2, 5, 7}; callers only
	 * use it for a view that is not yet checked.
	 */
	private static int[] withIndex(a5.f_2.b_2 selection, int trackIndex) {
		int[] trackIndices = selection.c;
		int[] expandedTrackKeys = Arrays.copyOf(trackIndices, trackIndices.length + 1);
		expandedTrackKeys[expandedTrackKeys.length - 1] = trackIndex;
		return expandedTrackKeys;
	}

	/** Returns an array based on {@code selection} with {@code trackIndex} excluded. */
	private static int[] withoutIndex(a5.f_2.b_2 selection, int trackIndex) {
		// Copies all entries of selection.c except trackIndex into an array one shorter than
		// selection.d, for example c = {2, 5, 7}, d = 3, trackIndex 5 gives {2, 7}.
		int[] trackIndices = new int[selection.d - 1];
		int trackCount = 0;
		for (int i = 0; i < trackIndices.length + 1; i++) {
			int index = selection.c[i];
			if (index != trackIndex) {
				trackIndices[trackCount++] = index;
			}
		}
		return trackIndices;
	}

	private void updateSelection(int groupIndex, int[] trackIndices, boolean isCtrlDown) {
		// A single index always gets singleMode, whatever the toggle shows.
		a5.h_2.a_2 mode = trackIndices.length == 1
				? singleMode
				: (isCtrlDown ? multiMode : defaultMode);
		selection = new a5.f_2.b_2(mode, groupIndex, trackIndices);
	}

	private void refreshViews() {
		allCheckbox.setChecked(allSelected);
		// "None" is checked only when neither "all" nor any selection is active.
		noneCheckbox.setChecked(!allSelected && selection == null);
		for (int groupIndex = 0; groupIndex < gridViews.length; ++groupIndex) {
			for (int trackIndex = 0; trackIndex < gridViews[groupIndex].length; ++trackIndex) {
				// A grid view is checked only if the selection is in its group and selection.a
				// accepts its track index.
				gridViews[groupIndex][trackIndex].setChecked(
						selection != null && selection.b == groupIndex
								&& selection.a(trackIndex));
			}
		}
		if (toggleCheckbox != null) {
			// The toggle is usable only for a non-"all" selection whose d exceeds 1, and
			// setFocusable keeps it out of focus navigation otherwise.
			boolean enableToggle = !allSelected && selection != null && selection.d > 1;
			toggleCheckbox.setEnabled(enableToggle);
			toggleCheckbox.setFocusable(enableToggle);
			if (enableToggle) {
				// The toggle mirrors whether the current mode object is of multiMode's class.
				toggleCheckbox.setChecked(!allSelected && selection.a instanceof a5.g_2.a_2);
			}
		}
	}
}
