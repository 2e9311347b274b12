// Stand-in for the maker's expandable layout (com.elvania.expandablelayout, not served): a
// RelativeLayout that shows (expanded, VISIBLE) or hides (collapsed, GONE) its content, without
// animation. It starts in the state its visibility gives.
package com.elvania.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

	public ExpandableRelativeLayout(Context context) {
		super(context);
	}

	public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setExpanded(boolean expanded) {
		setVisibility(expanded ? VISIBLE : GONE);
	}

	/** Expands when collapsed, collapses when expanded. */
	public void manualToggle() {
		setExpanded(getVisibility() != VISIBLE);
	}
}
