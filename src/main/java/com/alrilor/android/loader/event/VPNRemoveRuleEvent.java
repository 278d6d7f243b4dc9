/*
 * Identifies a rule by name, RuleType and TargetType. The DUMMY initializers run before the
 * constructor body, which always assigns all three fields, so passing null leaves the field null
 * rather than DUMMY.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.RuleType;
import com.alrilor.android.model.TargetType;

public class VPNRemoveRuleEvent {
	private String   name;
	private RuleType rule_type = RuleType.DUMMY;
	private TargetType target = TargetType.DUMMY;

	public VPNRemoveRuleEvent(String name, RuleType rule_type, TargetType target) {
		this.name = name;
		this.rule_type = rule_type;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public RuleType getRule_type() {
		return rule_type;
	}

	public TargetType getTarget() {
		return target;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRule_type(RuleType rule_type) {
		this.rule_type = rule_type;
	}

	public void setTarget(TargetType target) {
		this.target = target;
	}
}
