/*
 * Pairs a RuleDisplayDto with a force flag. The no-argument constructor leaves rule null and force
 * false until the setters run; the two-argument constructor sets both at once.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.dto.RuleDisplayDto;

public class VPNAddRuleEvent {
	private RuleDisplayDto rule;
	private boolean        force;

	public VPNAddRuleEvent() {

	}

	public RuleDisplayDto getRule() {
		return rule;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public void setRule(RuleDisplayDto rule) {
		this.rule = rule;
	}

	public VPNAddRuleEvent(RuleDisplayDto rule, boolean force) {
		this.rule = rule;
		this.force = force;
	}
}
