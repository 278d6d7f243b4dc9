/*
 * Bundles an int rule value with a RouterMode, both given to the constructor. The setters let a
 * receiver overwrite either field after construction.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.RouterMode;

public class IpRuleChangedEvent {
	private RouterMode mode;
	private int        rule;

	public IpRuleChangedEvent(int rule, RouterMode mode) {
		this.rule = rule;
		this.mode = mode;
	}

	public RouterMode getMode() {
		return mode;
	}

	public int getRule() {
		return rule;
	}

	public void setMode(RouterMode mode) {
		this.mode = mode;
	}

	public void setRule(int rule) {
		this.rule = rule;
	}
}
