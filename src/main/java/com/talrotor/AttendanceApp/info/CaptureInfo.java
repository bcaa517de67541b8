/*
 * Process-wide capture settings shared through a lazily created singleton. ProcessActivity reads
 * the template type from here when it captures a new fingerprint.
 */
package com.talrotor.AttendanceApp.info;

import com.morpho.morphosmart.sdk.TemplateType;

/**
 * Capture settings shared by the screens that start a capture.
 */
public class CaptureInfo extends MorphoInfo {

	private static CaptureInfo instance;
	/**
	 * Stays null until setTemplateType is called, and that null is what a capture then receives.
	 */
	private TemplateType templateType;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static CaptureInfo getInstance() {
		if (instance == null)
			instance = new CaptureInfo();
		return instance;
	}

	public TemplateType getTemplateType() {
		return templateType;
	}

	public void setTemplateType(TemplateType templateType) {
		this.templateType = templateType;
	}

	@Override
	public String toString() {
		return "CaptureInfo [templateType=" + templateType + "]";
	}
}
