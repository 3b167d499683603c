/*
 * Holds the checked, grayed and bold flags of one analysis tree node; DomainModel keeps one per
 * analysis element and copies these flags onto the matching tree items.
 */
package com.ibm.rsaz.analysis.core.ui.model;

/**
 * Data that represents a single analysis tree node.
 * 
 */
public class DomainNode
{
	private boolean checked = false;
	/**
	 * Set on a checked parent when only some of its children are checked.
	 */
	private boolean grayed = false;
	private boolean bold = false;

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public boolean isGrayed()
	{
		return grayed;
	}

	public void setGrayed(boolean grayed)
	{
		this.grayed = grayed;
	}

	public boolean isBold()
	{
		return bold;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}
}
